package net.gartavex.objectmodel;

/**
 * Which side of a transfer something stands on; UNKNOWN means it is not yet set.
 */
public enum TransferPlaceType {
	/**
	 * نشان می دهد که مبدأ انتقال
	 */
	SOURCE,
	/**
	 * نشان می دهد که مقصد انتقال 
	 */
	DESTINATION,
	/**
	 * هنوز مقدار دهی نشده و باید مشخص شود
	 */
	UNKNOWN
}
