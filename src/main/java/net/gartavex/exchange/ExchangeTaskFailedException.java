/*
 * An IOException that carries a message plus an array of error parameter objects. Because it is an
 * IOException, it can be thrown from methods declared to throw IOException, such as OkHttp
 * callbacks.
 */
package net.gartavex.exchange;

import com.ixnolin.ebank.mobilebanking.api.dto.ErrorParametersDto;

import java.io.IOException;

public class ExchangeTaskFailedException extends IOException {
    private ErrorParametersDto[] errorParam;

    public ExchangeTaskFailedException(String s, ErrorParametersDto[] errorParam) {
        super(s);
        this.errorParam = errorParam;
    }

    /**
     * Returns the same array reference that was stored.
     */
    public ErrorParametersDto[] getErrorParam() {
        return errorParam;
    }

}
