/*
 * Carries a server reply either as raw text, exposed through toString, or as a GeneralDto; each
 * constructor sets one field and leaves the other at its default, empty or null.
 */
package net.gartavex.exchange.core;

import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;

public class Respond {

    private String _Data = "";
    private GeneralDto _DataObject;


    public Respond(String data) {
        _Data = data;
    }

    public Respond(GeneralDto gto) {
        _DataObject = gto;
    }


    public GeneralDto getDataObject() {
        return _DataObject;
    }


    public String toString() {
        return _Data;
    }

}
