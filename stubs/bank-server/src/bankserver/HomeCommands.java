// Bank-server stand-in (stubs/bank-server): not part of the app, used by tests and local runs only.
package bankserver;

import com.ixnolin.ebank.mobilebanking.api.dto.KartablStatusCountDto;
import com.ixnolin.ebank.mobilebanking.api.dto.KartablStatusCountsDto;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the navigation drawer asks for when it opens: the approval (kartabl) badge, KARTABLECOUNT.
 */
final class HomeCommands {

    private HomeCommands() {
    }

    static void register(BankServer server) {
        server.command("KARTABLECOUNT", HomeCommands::kartablCount);
    }

    /** KARTABLECOUNT: the number of the customer's approval items in each status. */
    private static KartablStatusCountsDto kartablCount(Call call) {
        Map<String, Long> counts = new LinkedHashMap<>();
        for (BankData.Kartabl item : call.customer().kartabl)
            counts.merge(item.status, 1L, Long::sum);
        List<KartablStatusCountDto> list = new ArrayList<>();
        for (Map.Entry<String, Long> e : counts.entrySet()) {
            KartablStatusCountDto dto = new KartablStatusCountDto();
            dto.setStatus(e.getKey());
            dto.setCount(e.getValue());
            list.add(dto);
        }
        KartablStatusCountsDto dto = new KartablStatusCountsDto();
        dto.setStatusCount(list.toArray(new KartablStatusCountDto[0]));
        return dto;
    }
}
