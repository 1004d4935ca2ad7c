// Bank-server stand-in (stubs/bank-server): not part of the app, used by tests and local runs only.
package bankserver;

import com.google.gson.JsonObject;
import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;
import com.ixnolin.ebank.mobilebanking.api.dto.KartablDto;
import com.ixnolin.ebank.mobilebanking.api.dto.KartablGeneralDto;
import com.ixnolin.ebank.mobilebanking.api.dto.KartablListDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The approval inbox (kartabl): the items of a status (json:KARTABLLIST), marking one read
 * (json:KARTABLMARKASREADCOMMAND), and the two steps of an action: KARTABLACTION opens a request
 * that names the security values it needs (an approval needs the second password),
 * APPROVEKARTABLACTION checks them, changes the item's status and carries an approved item's
 * transfer out.
 */
final class KartablCommands {

    private static final long DAY = 86_400_000L;

    private KartablCommands() {
    }

    static void register(BankServer server) {
        server.command("KARTABLLIST", KartablCommands::list);
        server.command("KARTABLMARKASREADCOMMAND", KartablCommands::markAsRead);
        server.command("KARTABLACTION", KartablCommands::action);
        server.command("APPROVEKARTABLACTION", KartablCommands::approve);
    }

    /** KARTABLLIST {requestedKartablStatus}: the customer's items in that status (all of them without one). */
    private static KartablListDto list(Call call) {
        BankData.Customer customer = call.customer();
        String status = Call.text(call.json(0), "requestedKartablStatus");
        List<KartablDto> list = new ArrayList<>();
        for (BankData.Kartabl item : customer.kartabl) {
            if (status == null || status.equals(item.status))
                list.add(toDto(item));
        }
        KartablListDto dto = new KartablListDto();
        dto.setKartabls(list.toArray(new KartablDto[0]));
        return dto;
    }

    /** KARTABLMARKASREADCOMMAND {kartablId}. */
    private static GeneralDto markAsRead(Call call) {
        BankData.Kartabl item = item(call.customer(), Call.text(call.json(0), "kartablId"));
        item.userViewed = true;
        return new GeneralDto();
    }

    /**
     * KARTABLACTION {kartablId, requestedAction}: APPROVE and DENY need a waiting approvable item, CANCEL a
     * cancellable one, and none an item past its expiry; the action waits in Confirmations for its
     * APPROVEKARTABLACTION.
     */
    private static KartablGeneralDto action(Call call) {
        BankData.Customer customer = call.customer();
        JsonObject request = call.json(0);
        final BankData.Kartabl item = item(customer, Call.text(request, "kartablId"));
        final String action = Call.text(request, "requestedAction");
        boolean waiting = "WAITING_OR_CREATED".equals(item.status);
        if ("APPROVE".equals(action) || "DENY".equals(action)) {
            if (!waiting || !item.approvable)
                throw new BankError("permission");
        } else if ("CANCEL".equals(action)) {
            if (!waiting || !item.cancellable)
                throw new BankError("permission");
        } else {
            throw new BankError("general_invalidParam");
        }
        unexpired(item);
        KartablGeneralDto dto = reply(item);
        dto.setRequestId(Confirmations.await(call, "APPROVE".equals(action), confirmation -> {
            unexpired(item);
            switch (action) {
                case "APPROVE":
                    carryOut(confirmation, item);
                    item.status = "APPROVED";
                    break;
                case "DENY":
                    item.status = "DENIED";
                    break;
                default:
                    item.status = "CANCELLED";
                    break;
            }
            String note = Call.text(confirmation.json(0), "note");
            if (note != null)
                item.description = note;
            item.lastStatusChangeDate = System.currentTimeMillis();
            return reply(item);
        }));
        dto.setSecondPasswordConstraint("APPROVE".equals(action));
        return dto;
    }

    /** APPROVEKARTABLACTION {requestId, secondPassword, note, ...}: applies the opened action once. */
    private static GeneralDto approve(Call call) throws Exception {
        JsonObject request = call.json(0);
        return Confirmations.confirm(call, Call.text(request, "requestId"), Call.text(request, "secondPassword"));
    }

    /** An item past its expiry date is refused. */
    private static void unexpired(BankData.Kartabl item) {
        dates(item);
        if (System.currentTimeMillis() > item.creationDate + item.expiresInDays * DAY)
            throw new BankError("general_expireRequest");
    }

    /**
     * The transfer an approved item stands for: the source deposit must cover the amount; it is
     * debited, and the destination credited when it is a deposit of this bank (by number or IBAN).
     */
    private static void carryOut(Call call, BankData.Kartabl item) {
        BankData.Deposit source = BankData.deposit(call.customer(), item.sourceDeposit);
        if (source.balance.subtract(source.blocked).compareTo(item.amount) < 0)
            throw BankError.withReason("insufficientFunds", "source");
        BankData.Deposit target = null;
        String owner = "";
        for (BankData.Customer c : call.data().customers)
            for (BankData.Deposit d : c.deposits)
                if (d.number.equals(item.destination) || d.iban.equals(item.destination)) {
                    target = d;
                    owner = c.foreignName;
                }
        source.post(item.amount.negate(), "Transfer to " + item.destination + " (" + item.description + ")", null)
                .to(item.destination.startsWith("IR") ? "IBAN" : "DEPOSIT", item.destination, owner, item.id);
        if (target != null)
            target.post(item.amount, "Transfer from " + call.customer().foreignName + " (" + item.description + ")", null);
    }

    private static KartablGeneralDto reply(BankData.Kartabl item) {
        dates(item);
        KartablGeneralDto dto = new KartablGeneralDto();
        dto.setKartablId(item.id);
        dto.setStatus(item.status);
        dto.setDescription(item.description);
        dto.setExpirationDate(new Date(item.creationDate + item.expiresInDays * DAY));
        return dto;
    }

    private static KartablDto toDto(BankData.Kartabl item) {
        dates(item);
        long now = System.currentTimeMillis();
        long expiration = item.creationDate + item.expiresInDays * DAY;
        boolean waiting = "WAITING_OR_CREATED".equals(item.status);
        KartablDto dto = new KartablDto();
        dto.setKartablId(item.id);
        dto.setStatus(item.status);
        dto.setDescription(item.description == null ? "" : item.description);
        dto.setServiceName(item.serviceName);
        dto.setCreationDate(new Date(item.creationDate));
        dto.setExpirationDate(new Date(expiration));
        dto.setLastStatusChangeDate(new Date(item.lastStatusChangeDate));
        dto.setExpiring(waiting && expiration - now < 2 * DAY);
        dto.setSourceDeposit(item.sourceDeposit == null ? "" : item.sourceDeposit);
        dto.setAmount(item.amount == null ? "0" : item.amount.toPlainString());
        dto.setCurrency(item.currency);
        dto.setApprovable(waiting && item.approvable);
        dto.setCancellable(waiting && item.cancellable);
        dto.setExecutable(false);
        dto.setUserViewed(item.userViewed);
        return dto;
    }

    /** Fixes an item's dates the first time it is served, from its age in the seed. */
    private static void dates(BankData.Kartabl item) {
        if (item.creationDate == 0) {
            item.creationDate = System.currentTimeMillis() - item.daysAgo * DAY;
            item.lastStatusChangeDate = item.creationDate;
        }
    }

    private static BankData.Kartabl item(BankData.Customer customer, String id) {
        for (BankData.Kartabl item : customer.kartabl)
            if (item.id != null && item.id.equals(id))
                return item;
        throw new BankError("general_invalidParam");
    }
}
