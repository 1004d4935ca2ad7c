// Bank-server stand-in (stubs/bank-server): not part of the app, used by tests and local runs only.
package bankserver;

import com.google.gson.JsonObject;
import com.ixnolin.ebank.mobilebanking.api.dto.CardBalanceDto;
import com.ixnolin.ebank.mobilebanking.api.dto.CardDto;
import com.ixnolin.ebank.mobilebanking.api.dto.CardStatementDto;
import com.ixnolin.ebank.mobilebanking.api.dto.CardStatementsDto;
import com.ixnolin.ebank.mobilebanking.api.dto.CardsDto;
import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;
import com.ixnolin.ebank.mobilebanking.api.dto.HarimResponseDto;
import com.kishware.date.JalaliCalendar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Cards: the list (LC, also the check of a card the user adds), balance (CB) and mini statement
 * (CS) of the deposit a card draws on, PIN change (CC), blocking (HT) and the one-time PIN by SMS
 * (HARIM). CB, CS, CC and HT carry "PIN PAN CVV2 expiry"; the PIN may also be the last HARIM code.
 */
final class CardCommands {

    /** Movements a mini statement (CS) shows, newest first. */
    static final int STATEMENT_SIZE = 10;
    private static final byte HOT = 1;
    private static final Random random = new Random();

    private CardCommands() {
    }

    static void register(BankServer server) {
        server.command("LC", CardCommands::cards);
        server.command("CB", CardCommands::balance);
        server.command("CS", CardCommands::statement);
        server.command("CC", CardCommands::changePin);
        server.command("HT", CardCommands::hotCard);
        server.command("HARIM", CardCommands::harim);
    }

    /** LC all [number]: the customer's usable cards, or only the given card if the bank knows it. */
    private static CardsDto cards(Call call) {
        List<CardDto> list = new ArrayList<>();
        String number = call.arg(1);
        if (number == null) {
            for (BankData.Card card : call.customer().cards)
                if (card.status != HOT)
                    list.add(toDto(call, card));
        } else {
            BankData.Card card = find(call.data(), number);
            if (card == null || card.status == HOT)
                throw new BankError("card_invalid_card_number");
            list.add(toDto(call, card));
        }
        CardsDto dto = new CardsDto();
        dto.setCards(list.toArray(new CardDto[0]));
        return dto;
    }

    /** CB PIN PAN CVV2 expiry: the balance of the deposit the card draws on. */
    private static CardBalanceDto balance(Call call) {
        BankData.Card card = checked(call);
        BankData.Deposit deposit = deposit(call.data(), card);
        CardBalanceDto dto = new CardBalanceDto();
        dto.setPan(card.number);
        dto.setBalance(deposit.balance.doubleValue());
        dto.setAvailableBalance(deposit.balance.subtract(deposit.blocked).doubleValue());
        dto.setTransactionDate(new Date());
        dto.setCurrency(deposit.currency);
        dto.setIban(deposit.iban);
        return dto;
    }

    /** CS PIN PAN CVV2 expiry: the last movements of the card's deposit, each with the balance after it. */
    private static CardStatementsDto statement(Call call) {
        BankData.Card card = checked(call);
        BankData.Deposit deposit = deposit(call.data(), card);
        List<CardStatementDto> list = new ArrayList<>();
        BigDecimal balance = deposit.balance;
        for (int i = deposit.statement.size() - 1; i >= 0 && list.size() < STATEMENT_SIZE; i--) {
            BankData.Movement m = deposit.statement.get(i);
            CardStatementDto dto = new CardStatementDto();
            dto.setAmount(m.amount.doubleValue());
            dto.setBalance(balance.doubleValue());
            dto.setTransactionDate(new Date(m.date));
            dto.setStatementNumber(m.id);
            list.add(dto);
            balance = balance.subtract(m.amount);
        }
        CardStatementsDto dto = new CardStatementsDto();
        dto.setPan(card.number);
        dto.setCardStatements(list.toArray(new CardStatementDto[0]));
        dto.setCurrency(deposit.currency);
        return dto;
    }

    /** CC OldPIN PAN CVV2 expiry NewPIN. */
    private static GeneralDto changePin(Call call) {
        BankData.Card card = checked(call);
        String newPin = call.arg(4);
        if (newPin == null || !newPin.matches("[0-9]{4,12}"))
            throw BankError.withReason("card_data_is_not_correct", "card");
        card.pin = newPin;
        return new GeneralDto();
    }

    /** HT PIN PAN CVV2 expiry: blocks the card; it leaves the customer's card list. */
    private static GeneralDto hotCard(Call call) {
        BankData.Card card = checked(call);
        card.status = HOT;
        return new GeneralDto();
    }

    /** HARIM {cardInfoDto:{pan}, amount, processType}: sends a one-time PIN for the card by SMS. */
    private static HarimResponseDto harim(Call call) {
        JsonObject request = call.json(0);
        String pan = request.has("cardInfoDto") && request.getAsJsonObject("cardInfoDto").has("pan")
                ? request.getAsJsonObject("cardInfoDto").get("pan").getAsString() : null;
        BankData.Card card = pan == null ? null : find(call.data(), pan);
        if (card == null || card.status == HOT)
            throw BankError.withReason("card_invalid_card_number", "card");
        card.harimCode = String.format("%06d", random.nextInt(1_000_000));
        HarimResponseDto dto = new HarimResponseDto();
        dto.setReferenceNumber(random.nextInt(900_000) + 100_000);
        dto.setCorrelationId(Long.toHexString(System.nanoTime()).toUpperCase());
        return dto;
    }

    /**
     * The card named by the PAN argument once its PIN (or last HARIM code), CVV2 and expiry are
     * right and that expiry (YYMM, Persian calendar) is not before this month. A session opened
     * with a card (no sign-in) may use any card of the bank; a signed-in customer only their own.
     */
    static BankData.Card checked(Call call) {
        return checked(call, call.arg(0), call.arg(1), call.arg(2), call.arg(3));
    }

    /** The same check for a card whose data stands elsewhere in the command (AP tags each value). */
    static BankData.Card checked(Call call, String pin, String pan, String cvv2, String expires) {
        BankData.Card card = null;
        if (call.session.customer == null) {
            card = find(call.data(), pan);
        } else {
            for (BankData.Card c : call.customer().cards)
                if (c.number.equals(pan))
                    card = c;
        }
        if (card == null || card.status == HOT)
            throw BankError.withReason("card_invalid_card_number", "card");
        boolean pinRight = pin != null && (pin.equals(card.pin) || pin.equals(card.harimCode));
        if (!pinRight || !card.cvv2.equals(cvv2) || !card.expires.equals(expires))
            throw BankError.withReason("card_data_is_not_correct", "card");
        JalaliCalendar today = new JalaliCalendar(new Date());
        if (Integer.parseInt(card.expires) < today.get(Calendar.YEAR) % 100 * 100 + today.get(Calendar.MONTH) + 1)
            throw BankError.withReason("card_is_expired", "card");
        if (pin.equals(card.harimCode))
            card.harimCode = null;
        return card;
    }

    static BankData.Card find(BankData data, String number) {
        for (BankData.Customer customer : data.customers)
            for (BankData.Card card : customer.cards)
                if (card.number.equals(number))
                    return card;
        return null;
    }

    static BankData.Deposit deposit(BankData data, BankData.Card card) {
        for (BankData.Customer customer : data.customers)
            for (BankData.Deposit deposit : customer.deposits)
                if (deposit.number.equals(card.deposit))
                    return deposit;
        throw BankError.withReason("InvalidCardDeposit", "card");
    }

    private static CardDto toDto(Call call, BankData.Card card) {
        CardDto dto = new CardDto();
        dto.setCardNumber(card.number);
        dto.setCardType((byte) 0);
        dto.setCardStatus(card.status);
        dto.setIban(deposit(call.data(), card).iban);
        return dto;
    }
}
