// Bank-server stand-in (stubs/bank-server): not part of the app, used by tests and local runs only.
package bankserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnolin.ebank.mobilebanking.api.dto.AppConfigDto;
import com.ixnolin.ebank.mobilebanking.api.dto.LoginDto;
import com.ixnolin.ebank.mobilebanking.api.dto.SessionDto;

import java.util.Date;

/**
 * Opening a session (sessn → "session"), signing in (LogOn → "loginjson") and APPCONFIG.
 */
final class AccessCommands {

    /** The code ErrorHandler.getGeneralAuthenticateCheckFailed() names; Session turns it into otpException for OTP logins. */
    static final String AUTHENTICATE_CHECK_FAILED = "general_authenticateCheckFailed";

    private AccessCommands() {
    }

    static void register(BankServer server) {
        server.command("session", AccessCommands::session);
        server.command("loginjson", AccessCommands::login);
        server.command("APPCONFIG", AccessCommands::appConfig);
    }

    private static SessionDto session(Call call) {
        SessionDto dto = new SessionDto();
        dto.setSessionId(call.server.addSession(call.session));
        dto.setServerTimeToLive(call.data().sessionTimeoutSeconds);
        return dto;
    }

    /** loginjson {username, password, loginType, deviceId}. */
    private static LoginDto login(Call call) {
        JsonObject request = call.json(0);
        String username = Call.text(request, "username");
        String password = Call.text(request, "password");
        String loginType = Call.text(request, "loginType");
        String deviceId = Call.text(request, "deviceId");

        BankData.Customer customer = call.data().customer(username);
        if (customer == null)
            throw new BankError(AUTHENTICATE_CHECK_FAILED, "CAUSE", "USER_NAME");
        BankData.Device device = deviceId == null ? null : customer.device(deviceId);
        if ("UsernamePassword".equals(loginType)) {
            if (!customer.password.equals(password))
                throw new BankError(AUTHENTICATE_CHECK_FAILED, "CAUSE", "PASSWORD");
        } else if ("OTPCOUNTER".equals(loginType) || "OTPPINCOUNTER".equals(loginType)) {
            // The password field carries the token's code; a used code and every earlier one are spent.
            int index = customer.otpCodes.indexOf(password);
            if (password == null || index < customer.otpCounter)
                throw new BankError(AUTHENTICATE_CHECK_FAILED, "CAUSE", "OTP");
            customer.otpCounter = index + 1;
        } else if ("DEVICE_SPECIFICATION".equals(loginType)) {
            if (device == null)
                throw new BankError("InvalidDeviceId");
            if (!"VALID".equals(device.status))
                throw new BankError("ExpiredDevice");
        } else {
            throw new BankError("general_invalidParam");
        }

        call.session.customer = customer;
        call.session.loginType = loginType;
        LoginDto dto = new LoginDto();
        dto.setSessionId(call.server.addSession(call.session));
        if (customer.lastLoginTime > 0)
            dto.setLastLoginTime(new Date(customer.lastLoginTime));
        customer.lastLoginTime = System.currentTimeMillis();
        if (device != null) {
            device.lastLoginTime = customer.lastLoginTime;
            device.ipAddress = call.session.address;
        }
        long msLeft = customer.passwordExpiresAt - customer.lastLoginTime;
        dto.setRemainingDaysToExpirePassword((int) Math.ceil(msLeft / 86_400_000.0));
        dto.setShetabicTransferAvailable(call.data().appConfig.has("shetabicTransferAvailable")
                && call.data().appConfig.get("shetabicTransferAvailable").getAsBoolean());
        dto.setPersianName(customer.persianName);
        dto.setForeignName(customer.foreignName);
        dto.setUserAndDeviceRelated(device != null && "VALID".equals(device.status));
        dto.setForceChangeUserNameInFirstLogin(customer.forceChangeUserName);
        return dto;
    }

    /** APPCONFIG [parentAuthenticationType]: the seed's AppConfigDto; login-required services only for device logins. */
    private static AppConfigDto appConfig(Call call) {
        AppConfigDto dto = new Gson().fromJson(call.data().appConfig, AppConfigDto.class);
        if (!"DEVICE_SPECIFICATION".equals(call.session.loginType))
            dto.setLoginRequiredServices(new String[0]);
        return dto;
    }
}
