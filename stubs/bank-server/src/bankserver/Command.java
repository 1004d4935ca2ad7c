// Bank-server stand-in (stubs/bank-server): not part of the app, used by tests and local runs only.
package bankserver;

import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;

/**
 * One verb of the protocol. It returns the reply DTO (BankServer marks it successful) or throws
 * BankError for a refusal.
 */
interface Command {
    GeneralDto run(Call call) throws Exception;
}
