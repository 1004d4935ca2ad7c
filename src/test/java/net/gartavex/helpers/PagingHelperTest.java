/*
 * Walks PagingHelper.getNextPage from null through seven pages, checking that each page's offset
 * equals the previous page's total size and that the next call after those seven yields
 * PageInfo.MORE.
 */
package net.gartavex.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PagingHelperTest {

    @Test
    public void eachPageStartsWhereTheOneBeforeEnds() {
        PageInfo page = PagingHelper.getNextPage(null);
        int loaded = 0;
        for (int i = 0; i < 7; i++) {
            assertEquals(page.name(), loaded, page.getOffset());
            loaded = page.getTotalSize();
            page = PagingHelper.getNextPage(page);
        }
        assertEquals(PageInfo.MORE, page);
    }
}
