package net.gartavex.objectmodel;

/**
 * Tells apart cheques by which side is the owner.
 */
public enum ChequeType {
    Incoming,   //مالک گیرنده
    Outgoing    //مالک صادر کننده
}
