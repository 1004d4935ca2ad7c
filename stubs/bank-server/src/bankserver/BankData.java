// Bank-server stand-in (stubs/bank-server): not part of the app, used by tests and local runs only.
package bankserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The bank's state, read once from seed.json (Gson, field names as in the file) and then changed
 * only in memory. Later issues add their sections here and to the seed.
 */
final class BankData {

    /** Idle time after which a session is refused with general_expireSession. */
    long sessionTimeoutSeconds = 600;
    List<Customer> customers = new ArrayList<>();
    /** An AppConfigDto as JSON: the APPCONFIG reply is built from it. */
    JsonObject appConfig = new JsonObject();

    static final class Customer {
        String username;
        String password;
        String secondPassword;
        String persianName;
        String foreignName;
        /** One-time codes of the customer's counter token, used in order; none = no OTP login. */
        List<String> otpCodes = new ArrayList<>();
        int passwordValidDays = 90;
        List<Device> devices = new ArrayList<>();

        transient int otpCounter;
        transient long passwordExpiresAt;
        transient long lastLoginTime;

        Device device(String id) {
            for (Device d : devices)
                if (d.id.equals(id))
                    return d;
            return null;
        }
    }

    static final class Device {
        String id;
        String model;
        /** VALID or EXPIRED. */
        String status = "VALID";
    }

    static BankData load(Path seed) throws IOException {
        BankData data;
        try (Reader in = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(in, BankData.class);
        }
        long now = System.currentTimeMillis();
        for (Customer c : data.customers)
            c.passwordExpiresAt = now + c.passwordValidDays * 86_400_000L;
        return data;
    }

    Customer customer(String username) {
        for (Customer c : customers)
            if (c.username.equals(username))
                return c;
        return null;
    }
}
