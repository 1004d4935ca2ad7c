// Bank-server stand-in (stubs/bank-server): not part of the app, used by tests and local runs only.
package bankserver;

import com.ixnolin.ebank.mobilebanking.api.dto.ErrorDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ErrorParametersDto;

/**
 * A refused command. It becomes an ErrorDto (success=false) with the code the app's
 * ErrorHandler maps, an optional reason (card / source / destination) and title/value pairs.
 */
final class BankError extends RuntimeException {

    final String code;
    final String reason;
    final String[] params;

    BankError(String code, String... titleValuePairs) {
        this(code, "", titleValuePairs);
    }

    private BankError(String code, String reason, String... titleValuePairs) {
        super(code);
        this.code = code;
        this.reason = reason;
        this.params = titleValuePairs;
    }

    static BankError withReason(String code, String reason, String... titleValuePairs) {
        return new BankError(code, reason, titleValuePairs);
    }

    ErrorDto toDto() {
        ErrorDto dto = new ErrorDto();
        dto.setSuccess(false);
        dto.setFail(true);
        dto.setErrorCode(code);
        dto.setErrorReason(reason);
        ErrorParametersDto[] list = new ErrorParametersDto[params.length / 2];
        for (int i = 0; i < list.length; i++) {
            list[i] = new ErrorParametersDto();
            list[i].setTitleParam(params[2 * i]);
            list[i].setValueParam(params[2 * i + 1]);
        }
        dto.setErrorParam(list);
        return dto;
    }
}
