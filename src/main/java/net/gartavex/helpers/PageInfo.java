/*
 * Each constant pairs a start offset with a page size, and getTotalSize gives where the following
 * page begins. For example, FIRST gives 0 + 10 = 10, which is SECOND's offset, and FORTH gives 40
 * + 20 = 60, which is where MORE starts.
 */
package net.gartavex.helpers;

/**
 * Pages of a list that loads more as it scrolls: the first pages have fixed offsets, and MORE
 * repeats with the offset PagingHelper moves to the end of the page before it.
 */
public enum PageInfo {

    FIRST(0, 10),
    SECOND(10, 10),
    THIRD(20, 20),
    FORTH(40, 20),
    MORE(60, 20);

    /**
     * Not final because setOffset moves it. An enum constant is one shared instance, so a moved
     * MORE offset is seen by every caller until it is set again.
     */
    private int offset;
    private final int size;

    PageInfo(int offset, int size) {
        this.offset = offset;
        this.size = size;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * PagingHelper moves MORE only.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getSize() {
        return size;
    }

    /**
     * Number of rows loaded once this page is full, i.e. where the next page starts.
     */
    public int getTotalSize() {
        return offset + size;
    }

    /**
     * Null for a null, empty or unknown name.
     */
    public static PageInfo getPageInfoByName(String name) {
        for (PageInfo pageInfo : values())
            if (pageInfo.name().equals(name))
                return pageInfo;
        return null;
    }
}
