// Bank-server stand-in (stubs/bank-server): not part of the app, used by tests and local runs only.
package bankserver;

import com.google.gson.JsonElement;
import com.ixnolin.ebank.mobilebanking.api.dto.AtmOnMapInfoDto;
import com.ixnolin.ebank.mobilebanking.api.dto.AtmOnMapInfoListDto;
import com.ixnolin.ebank.mobilebanking.api.dto.BranchOnMapInfoDto;
import com.ixnolin.ebank.mobilebanking.api.dto.BranchOnMapInfoListDto;
import com.ixnolin.ebank.mobilebanking.api.dto.CurrencyRateDto;
import com.ixnolin.ebank.mobilebanking.api.dto.CurrencyRatesDto;
import com.ixnolin.ebank.mobilebanking.api.dto.DepositWithGroupInterestDto;
import com.ixnolin.ebank.mobilebanking.api.dto.DepositWithGroupInterestsDto;
import com.ixnolin.ebank.mobilebanking.api.dto.IbanDto;
import com.ixnolin.ebank.mobilebanking.api.dto.LoanInfoDto;
import com.ixnolin.ebank.mobilebanking.api.dto.LoansInfoDto;

import java.util.ArrayList;
import java.util.List;

/**
 * The info desk: currency rates (U), deposit interest plans (R), loan plans (lo) and the branches
 * and ATMs of the map (UPDATEBARANCHMAP, UPDATEATMMAP) need no signed-in customer; the IBAN of one
 * of the customer's cards (GCI) does. The IBAN of a deposit (gi) is in DepositCommands.
 */
final class InfoDeskCommands {

    /** Space-separated list placeholder of U that stands for every currency. */
    private static final String ALL = "all";

    private InfoDeskCommands() {
    }

    static void register(BankServer server) {
        server.command("U", InfoDeskCommands::currencyRates);
        server.command("R", InfoDeskCommands::interestPlans);
        server.command("lo", InfoDeskCommands::loanPlans);
        server.command("UPDATEBARANCHMAP", InfoDeskCommands::branchMap);
        server.command("UPDATEATMMAP", InfoDeskCommands::atmMap);
        server.command("GCI", InfoDeskCommands::cardIban);
    }

    /** U all | U C1 C2 ...: the rates of those currencies (every rate for all or no code). */
    private static CurrencyRatesDto currencyRates(Call call) {
        List<String> codes = new ArrayList<>();
        for (String arg : call.args)
            if (!arg.isEmpty() && !ALL.equals(arg) && !"null".equals(arg))
                codes.add(arg);
        List<CurrencyRateDto> list = new ArrayList<>();
        for (BankData.CurrencyRate rate : call.data().currencyRates) {
            if (!codes.isEmpty() && !codes.contains(rate.code))
                continue;
            CurrencyRateDto dto = new CurrencyRateDto();
            dto.setCode(rate.code);
            dto.setBuyPrice(rate.buy);
            dto.setSellPrice(rate.sell);
            list.add(dto);
        }
        CurrencyRatesDto dto = new CurrencyRatesDto();
        dto.setCurrencyRates(list.toArray(new CurrencyRateDto[0]));
        dto.setTotalRecords(list.size());
        return dto;
    }

    /** R &lt;depositType&gt; withGroup: the interest plans, of that group when it is one of theirs. */
    private static DepositWithGroupInterestsDto interestPlans(Call call) {
        String group = call.arg(0);
        boolean known = false;
        for (BankData.Plan plan : call.data().interestPlans)
            known |= plan.group != null && plan.group.equals(group);
        List<DepositWithGroupInterestDto> list = new ArrayList<>();
        for (BankData.Plan plan : call.data().interestPlans) {
            if (known && !group.equals(plan.group))
                continue;
            DepositWithGroupInterestDto dto = new DepositWithGroupInterestDto();
            dto.setCode(plan.code);
            dto.setTitle(plan.title);
            dto.setDescription(plan.description);
            dto.setCurrency(plan.currency);
            dto.setRate(plan.rate);
            dto.setGroup(plan.group);
            list.add(dto);
        }
        DepositWithGroupInterestsDto dto = new DepositWithGroupInterestsDto();
        dto.setDepositInterests(list.toArray(new DepositWithGroupInterestDto[0]));
        return dto;
    }

    /** lo LOAN: the loan plans. */
    private static LoansInfoDto loanPlans(Call call) {
        List<LoanInfoDto> list = new ArrayList<>();
        for (BankData.Plan plan : call.data().loanPlans) {
            LoanInfoDto dto = new LoanInfoDto();
            dto.setCode(plan.code);
            dto.setTitle(plan.title);
            dto.setDescription(plan.description);
            dto.setRate(plan.rate);
            list.add(dto);
        }
        LoansInfoDto dto = new LoansInfoDto();
        dto.setLoans(list.toArray(new LoanInfoDto[0]));
        return dto;
    }

    /** UPDATEBARANCHMAP &lt;version&gt;: every branch with a position, as additions, when the app's version is behind. */
    private static BranchOnMapInfoListDto branchMap(Call call) {
        int version = version(call, "branchInfoVersion");
        List<BranchOnMapInfoDto> list = new ArrayList<>();
        if (behind(call.arg(0), version)) {
            for (BankData.Branch b : call.data().branches) {
                if (b.latitude == null || b.longitude == null)
                    continue;
                BranchOnMapInfoDto dto = new BranchOnMapInfoDto();
                dto.setStatus((byte) 0);
                dto.setCode(b.code);
                dto.setName(b.name);
                dto.setLatitude(String.valueOf(b.latitude));
                dto.setLongitude(String.valueOf(b.longitude));
                dto.setAddress(b.address);
                dto.setTelNumber(b.phone);
                dto.setFaxNumber("");
                list.add(dto);
            }
        }
        BranchOnMapInfoListDto dto = new BranchOnMapInfoListDto();
        dto.setBranchOnMapInfos(list.toArray(new BranchOnMapInfoDto[0]));
        dto.setTotalRecord(list.size());
        dto.setVersion(String.valueOf(version));
        return dto;
    }

    /** UPDATEATMMAP &lt;version&gt;: every ATM, as additions, when the app's version is behind. */
    private static AtmOnMapInfoListDto atmMap(Call call) {
        int version = version(call, "atmInfoVersion");
        List<AtmOnMapInfoDto> list = new ArrayList<>();
        if (behind(call.arg(0), version)) {
            for (BankData.Atm atm : call.data().atms) {
                AtmOnMapInfoDto dto = new AtmOnMapInfoDto();
                dto.setStatus((byte) 0);
                dto.setLatitude(String.valueOf(atm.latitude));
                dto.setLongitude(String.valueOf(atm.longitude));
                list.add(dto);
            }
        }
        AtmOnMapInfoListDto dto = new AtmOnMapInfoListDto();
        dto.setAtmOnMapInfos(list.toArray(new AtmOnMapInfoDto[0]));
        dto.setTotalRecord(list.size());
        dto.setVersion(String.valueOf(version));
        return dto;
    }

    /** GCI &lt;card&gt; true: the IBAN of the deposit the customer's card draws on. */
    private static IbanDto cardIban(Call call) {
        BankData.Customer customer = call.customer();
        for (BankData.Card card : customer.cards) {
            if (card.number.equals(call.arg(0))) {
                IbanDto dto = new IbanDto();
                dto.setIbanNumber(BankData.deposit(customer, card.deposit).iban);
                return dto;
            }
        }
        throw new BankError("general_invalidAccount");
    }

    /** The map data version the app config announces. */
    private static int version(Call call, String name) {
        JsonElement value = call.data().appConfig.get(name);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    private static boolean behind(String appVersion, int version) {
        try {
            return appVersion == null || Integer.parseInt(appVersion) < version;
        } catch (NumberFormatException e) {
            return true;
        }
    }
}
