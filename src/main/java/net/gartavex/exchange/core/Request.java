/*
 * Holds the serialized text of an outgoing request and, optionally, the plain text it was built
 * from. reNew uses that plain text to build a copy with a fresh sequence number.
 */
package net.gartavex.exchange.core;

import net.gartavex.data.DataContext;
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.Session;
import net.gartavex.exchange.interop.cryptography.Cryptographer;
import org.slf4j.LoggerFactory;

public class Request {

    private String _Data = "";
    private String _SimpleData = "";


    public Request(String data) {
        _Data = data;
    }

    public Request(String data, String simpleData) {
        _Data = data;
        _SimpleData = simpleData;
    }


    public String serialize() {
        return _Data;
    }

    /**
     * Returns null when there is no plain text, or when any step throws; the exception is logged.
     */
    public Request reNew() {
        try {
            if (_SimpleData != null && _SimpleData.length() != 0) {
                // The sequence ID is everything before the first space; if there is no space,
                // substring throws and the method returns null.
                String seqId = _SimpleData.substring(0, _SimpleData.indexOf(" "));
                String newSimpleData = _SimpleData.replaceFirst(seqId, String.valueOf(RequestFactory.nextSequenceID()));
                // Example: plain text "12 X" with next sequence ID 13 becomes "13 X"; the new data
                // is the current session ID, a space, then the symmetric encryption of that text.
                return new Request(Session.getCurrent().getSessionId() + " " + Cryptographer.getInstance(DataContext.getCurrent().getContext()).encryptSymmetric(newSimpleData), newSimpleData);
            }

        } catch (Exception ex) {
            LoggerFactory.getLogger(Request.class).error("Error at renewing request:", ex);
        }
        return null;
    }

}
