// Bank-server stand-in (stubs/bank-server): not part of the app, used by tests and local runs only.
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixnolin.ebank.mobilebanking.api.dto.ContactAndInfoDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ContactAndInfoFullDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ContactInfoDto;
import com.ixnolin.ebank.mobilebanking.api.dto.SaveContactDataResponseDto;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The customer's contact book: the whole book with a hash of its content (CONTACTINFOFULL), and
 * saving, adding or removing one contact (json:SAVECONTACT; an existing contact sent without any
 * number is removed).
 */
final class ContactCommands {

    private ContactCommands() {
    }

    static void register(BankServer server) {
        server.command("CONTACTINFOFULL", ContactCommands::contacts);
        server.command("SAVECONTACT", ContactCommands::save);
    }

    /** CONTACTINFOFULL &lt;hash&gt;: every contact with its numbers, and the hash of the book. */
    private static ContactAndInfoFullDto contacts(Call call) {
        BankData.Customer customer = call.customer();
        List<ContactAndInfoDto> list = new ArrayList<>();
        StringBuilder content = new StringBuilder();
        for (BankData.Contact c : customer.contacts) {
            ContactAndInfoDto dto = new ContactAndInfoDto();
            dto.setContactId(c.id);
            dto.setName(c.name);
            dto.setLastName(c.lastName);
            dto.setForeignName(c.foreignName);
            dto.setForeignLastName(c.foreignLastName);
            dto.setEmail(c.email);
            dto.setMobile(c.mobile);
            content.append(c.id).append('|').append(c.name).append('|').append(c.lastName).append('|')
                    .append(c.email).append('|').append(c.mobile);
            List<ContactInfoDto> infos = new ArrayList<>();
            for (BankData.ContactInfo i : c.infos) {
                ContactInfoDto info = new ContactInfoDto();
                info.setContactInfoId(i.id);
                info.setTitle(i.title);
                info.setValue(i.value);
                info.setNote(i.note);
                info.setContactInfoType(i.type);
                infos.add(info);
                content.append('|').append(i.id).append(i.type).append(i.value).append(i.title).append(i.note);
            }
            content.append('\n');
            dto.setContactInfos(infos.toArray(new ContactInfoDto[0]));
            list.add(dto);
        }
        ContactAndInfoFullDto dto = new ContactAndInfoFullDto();
        dto.setContactAndInfos(list.toArray(new ContactAndInfoDto[0]));
        dto.setTotalRecord(list.size());
        dto.setHash("H" + Integer.toHexString(content.toString().hashCode()) + "-" + list.size());
        return dto;
    }

    /**
     * SAVECONTACT {saveContactId, name, lastName, foreignName, foreignLastName, email, mobile,
     * saveContactInfoRequestDto: [{title, value, note, contactInfoType}]}: id 0 adds a contact.
     */
    private static SaveContactDataResponseDto save(Call call) {
        BankData.Customer customer = call.customer();
        JsonObject request = call.json(0);
        String idText = Call.text(request, "saveContactId");
        long id = idText == null ? 0 : Long.parseLong(idText);
        JsonArray infos = request.has("saveContactInfoRequestDto") && request.get("saveContactInfoRequestDto").isJsonArray()
                ? request.getAsJsonArray("saveContactInfoRequestDto") : new JsonArray();
        BankData.Contact contact = null;
        for (BankData.Contact c : customer.contacts)
            if (c.id == id)
                contact = c;
        if (id != 0 && contact == null)
            throw new BankError("general_invalidParam");
        if (contact != null && infos.size() == 0) {
            for (Iterator<BankData.Contact> it = customer.contacts.iterator(); it.hasNext(); )
                if (it.next() == contact)
                    it.remove();
        } else {
            if (Call.text(request, "name") == null)
                throw new BankError("general_invalidParam");
            if (contact == null) {
                contact = new BankData.Contact();
                long max = 0;
                for (BankData.Contact c : customer.contacts)
                    max = Math.max(max, c.id);
                contact.id = max + 1;
                customer.contacts.add(contact);
            }
            contact.name = Call.text(request, "name");
            contact.lastName = Call.text(request, "lastName");
            contact.foreignName = Call.text(request, "foreignName");
            contact.foreignLastName = Call.text(request, "foreignLastName");
            contact.email = Call.text(request, "email");
            contact.mobile = Call.text(request, "mobile");
            long infoId = 0;
            for (BankData.Contact c : customer.contacts)
                for (BankData.ContactInfo i : c.infos)
                    infoId = Math.max(infoId, i.id);
            List<BankData.ContactInfo> list = new ArrayList<>();
            for (JsonElement element : infos) {
                JsonObject info = element.getAsJsonObject();
                BankData.ContactInfo i = new BankData.ContactInfo();
                i.id = ++infoId;
                i.title = Call.text(info, "title");
                i.value = Call.text(info, "value");
                i.note = Call.text(info, "note");
                i.type = Call.text(info, "contactInfoType");
                if (i.value == null || i.type == null)
                    throw new BankError("general_invalidParam");
                list.add(i);
            }
            contact.infos = list;
        }
        SaveContactDataResponseDto dto = new SaveContactDataResponseDto();
        dto.setSaveContactId(String.valueOf(contact.id));
        return dto;
    }
}
