// Bank-server stand-in (stubs/bank-server): not part of the app, used by tests and local runs only.
package bankserver;

import com.google.gson.JsonObject;
import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;
import com.ixnolin.ebank.mobilebanking.api.dto.RegisterDeviceDto;

/**
 * The signed-in customer's credentials (CP, CHANGEUSERNAME, CHANGESECONDPASSWORD) and the device
 * registration of easy login (json:REGISTERDEVICE, json:REMOVEDEVICE).
 */
final class SignInCommands {

    /** Days a newly set password stays valid. */
    static final int NEW_PASSWORD_VALID_DAYS = 90;

    private SignInCommands() {
    }

    static void register(BankServer server) {
        server.command("CP", SignInCommands::changePassword);
        server.command("CHANGEUSERNAME", SignInCommands::changeUsername);
        server.command("CHANGESECONDPASSWORD", SignInCommands::changeSecondPassword);
        server.command("REGISTERDEVICE", SignInCommands::registerDevice);
        server.command("REMOVEDEVICE", SignInCommands::removeDevice);
    }

    /** CP oldPassword newPassword: a new password is valid for NEW_PASSWORD_VALID_DAYS. */
    private static GeneralDto changePassword(Call call) {
        BankData.Customer customer = call.customer();
        if (!customer.password.equals(call.arg(0)))
            throw new BankError(AccessCommands.AUTHENTICATE_CHECK_FAILED, "CAUSE", "PASSWORD");
        customer.password = call.arg(1);
        customer.passwordExpiresAt = System.currentTimeMillis() + NEW_PASSWORD_VALID_DAYS * 86_400_000L;
        return new GeneralDto();
    }

    /** CHANGEUSERNAME oldUsername newUsername: the old name must be the signed-in one and the new one free; a forced change is done. */
    private static GeneralDto changeUsername(Call call) {
        BankData.Customer customer = call.customer();
        if (!customer.username.equals(call.arg(0)))
            throw new BankError(AccessCommands.AUTHENTICATE_CHECK_FAILED, "CAUSE", "USER_NAME");
        if (call.arg(1) == null || call.data().customer(call.arg(1)) != null)
            throw new BankError("general_invalidParam");
        customer.username = call.arg(1);
        customer.forceChangeUserName = false;
        return new GeneralDto();
    }

    /** CHANGESECONDPASSWORD oldPin newPin. */
    private static GeneralDto changeSecondPassword(Call call) {
        BankData.Customer customer = call.customer();
        if (!customer.secondPassword.equals(call.arg(0)))
            throw new BankError("general_secondPassword");
        customer.secondPassword = call.arg(1);
        return new GeneralDto();
    }

    /**
     * REGISTERDEVICE {instanceId, applicationName, applicationVersionNumber, deviceModel, operatingSystem}: a new
     * valid device, kept with its version, instance id, address and registration time.
     */
    private static RegisterDeviceDto registerDevice(Call call) {
        BankData.Customer customer = call.customer();
        JsonObject request = call.json(0);
        BankData.Device device = new BankData.Device();
        device.id = "DEV" + Long.toHexString(System.nanoTime()).toUpperCase();
        device.model = Call.text(request, "deviceModel");
        device.versionNumber = Call.text(request, "applicationVersionNumber");
        device.instanceId = Call.text(request, "instanceId");
        device.ipAddress = call.session.address;
        device.registeredAt = System.currentTimeMillis();
        device.status = "VALID";
        customer.devices.add(device);
        RegisterDeviceDto dto = new RegisterDeviceDto();
        dto.setRegisteredDeviceId(device.id);
        return dto;
    }

    /** REMOVEDEVICE {deviceId}. */
    private static GeneralDto removeDevice(Call call) {
        BankData.Customer customer = call.customer();
        String id = Call.text(call.json(0), "deviceId");
        customer.devices.removeIf(d -> d.id.equals(id));
        return new GeneralDto();
    }
}
