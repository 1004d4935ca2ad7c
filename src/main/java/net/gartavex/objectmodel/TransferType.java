package net.gartavex.objectmodel;

/**
 * Each constant selects a transfer kind; NON stands for no kind.
 */
public enum TransferType {
	NON,
	NTI, // Normal Transfer to Inner Acc
	NTO, // Normal Transfer to Outer Acc
	RTG, // Rial Transfer to Gold
	ACH, // Account To Card
	SOI, // Shetab OutgoingCard To InnerCard
	SOO; // Shetab OutgoingCard To OutgoingCard
}
