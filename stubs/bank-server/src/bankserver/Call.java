// Bank-server stand-in (stubs/bank-server): not part of the app, used by tests and local runs only.
package bankserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnolin.ebank.mobilebanking.api.utilites.ParameterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One decrypted command, "<seq> <cif> <VERB> arg ... [L=lang]", split on single spaces with each
 * argument unquoted (ParameterUtil.unquote).
 */
final class Call {
    final BankServer server;
    final BankSession session;
    final String verb;
    final List<String> args;
    /** The L= value, or null when the command has none. */
    final String language;

    private Call(BankServer server, BankSession session, String verb, List<String> args, String language) {
        this.server = server;
        this.session = session;
        this.verb = verb;
        this.args = args;
        this.language = language;
    }

    static Call parse(BankServer server, BankSession session, String text) {
        String[] tokens = text.split(" ", -1);
        if (tokens.length < 3)
            throw new IllegalArgumentException("short command: " + text);
        List<String> args = new ArrayList<>(Arrays.asList(tokens).subList(3, tokens.length));
        String language = null;
        if (!args.isEmpty() && args.get(args.size() - 1).startsWith("L=")) {
            language = args.remove(args.size() - 1).substring(2);
        }
        for (int i = 0; i < args.size(); i++)
            args.set(i, ParameterUtil.unquote(args.get(i)));
        return new Call(server, session, tokens[2], args, language);
    }

    /** The i-th argument, or null when it is missing or the literal "null". */
    String arg(int i) {
        String value = i < args.size() ? args.get(i) : null;
        return value == null || value.equals("null") ? null : value;
    }

    JsonObject json(int i) {
        return new JsonParser().parse(args.get(i)).getAsJsonObject();
    }

    /** A member of a JSON argument as text, or null when it is missing, null or empty. */
    static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() || value.getAsString().isEmpty() ? null : value.getAsString();
    }

    BankData data() {
        return server.data;
    }

    /** The signed-in customer; a session opened without sign-in is refused. */
    BankData.Customer customer() {
        if (session.customer == null)
            throw new BankError("AccessViolation");
        return session.customer;
    }
}
