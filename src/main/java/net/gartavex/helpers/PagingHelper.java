/*
 * Moves a page marker through FIRST, SECOND, THIRD and FORTH and then stays on MORE, where the
 * offset is taken from the previous page's total size.
 */
package net.gartavex.helpers;

public class PagingHelper {

	public static PageInfo getNextPage(PageInfo pageInfo) {
		PageInfo result;

		// A null marker starts paging at FIRST.
		if (pageInfo == null)
			result = PageInfo.FIRST;
		else
			switch (pageInfo) {
				case FIRST:
					result = PageInfo.SECOND;
					break;

				case SECOND:
					result = PageInfo.THIRD;
					break;

				case THIRD:
					result = PageInfo.FORTH;
					break;

				case FORTH:
				case MORE:
					result = PageInfo.MORE;
					// MORE is a shared enum constant, so this offset is seen by every holder of
					// MORE; example: FORTH with total size 40 gives MORE with offset 40.
					result.setOffset(pageInfo.getTotalSize());
					break;

				default:
					result = PageInfo.FIRST;
					break;
			}

		return result;
	}

}
