// Bank-server stand-in (stubs/bank-server): not part of the app, used by tests and local runs only.
package bankserver;

import com.ixnolin.ebank.mobilebanking.api.dto.BranchDto;
import com.ixnolin.ebank.mobilebanking.api.dto.BranchesDto;

import java.util.ArrayList;
import java.util.List;

/**
 * The bank's branches (A all), which the cheque book request picks from.
 */
final class BranchCommands {

    private BranchCommands() {
    }

    static void register(BankServer server) {
        server.command("A", BranchCommands::branches);
    }

    /** A &lt;keyword&gt;: every branch, or those whose name or code holds the keyword ("all" for every one). */
    private static BranchesDto branches(Call call) {
        String keyword = call.arg(0);
        List<BranchDto> list = new ArrayList<>();
        for (BankData.Branch b : call.data().branches) {
            if (keyword != null && !"all".equals(keyword) && !b.name.toLowerCase().contains(keyword.toLowerCase()) && !b.code.equals(keyword))
                continue;
            BranchDto dto = new BranchDto();
            dto.setBranchCode(b.code);
            dto.setName(b.name);
            dto.setAddress(b.address);
            dto.setPhoneNumber(b.phone);
            dto.setFaxNumber("");
            list.add(dto);
        }
        BranchesDto dto = new BranchesDto();
        dto.setBranches(list.toArray(new BranchDto[0]));
        return dto;
    }
}
