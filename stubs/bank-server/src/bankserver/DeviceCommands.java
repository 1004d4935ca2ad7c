// Bank-server stand-in (stubs/bank-server): not part of the app, used by tests and local runs only.
package bankserver;

import com.ixnolin.ebank.mobilebanking.api.dto.DeviceDataResponseDto;
import com.ixnolin.ebank.mobilebanking.api.dto.DeviceDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The devices the customer registered for easy login (json:SEARCHDEVICE); REGISTERDEVICE and
 * REMOVEDEVICE are in SignInCommands.
 */
final class DeviceCommands {

    private DeviceCommands() {
    }

    static void register(BankServer server) {
        server.command("SEARCHDEVICE", DeviceCommands::devices);
    }

    /**
     * SEARCHDEVICE null: every registered device with what REGISTERDEVICE kept and its own last
     * sign-in; a device whose status is not VALID is INVALID.
     */
    private static DeviceDataResponseDto devices(Call call) {
        BankData.Customer customer = call.customer();
        List<DeviceDto> list = new ArrayList<>();
        for (BankData.Device d : customer.devices) {
            DeviceDto dto = new DeviceDto();
            dto.setId(d.id);
            dto.setModel(d.model);
            dto.setVersionName("TOSANDROID");
            dto.setVersionNumber(d.versionNumber);
            dto.setOperatingSystem("ANDROID");
            dto.setIpAddress(d.ipAddress);
            dto.setDeviceSessionStatusType("VALID".equals(d.status) ? "VALID" : "INVALID");
            dto.setAuthenticationType("DEVICE_SPECIFICATION");
            dto.setRegisterDate(new Date(d.registeredAt));
            if (d.lastLoginTime > 0)
                dto.setLastLoginTime(new Date(d.lastLoginTime));
            list.add(dto);
        }
        DeviceDataResponseDto dto = new DeviceDataResponseDto();
        dto.setDeviceDtos(list.toArray(new DeviceDto[0]));
        return dto;
    }
}
