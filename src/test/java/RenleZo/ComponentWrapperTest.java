package RenleZo;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import org.junit.jupiter.api.Test;

class ComponentWrapperTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<>();

    // A listener that records each call as "method[arguments]".
    private <T> T listener(Class<T> type) {
        // Records each call and always returns null. For a method without parameters, args is null
        // and prints as "null".
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> heard.add(method.getName() + Arrays.deepToString(args)) ? null : null));
    }

    /**
     * Rules each wrapper keeps. A bare name returns the current value, and "name=value" sets it
     * and returns "". Reading the defaults fires nothing. One change fires exactly the given
     * event, or none when it is null. An unknown name throws with a CodedException as cause.
     */
    private void check(Function<String, String> call, String name, String defaultValue, String value, String event) {
        assertEquals(defaultValue, call.apply(name));
        assertTrue(heard.isEmpty(), "no event while the defaults are set");
        assertEquals("", call.apply(name + "=" + value));
        assertEquals(value, call.apply(name));
        assertEquals(event == null ? List.of() : List.of(event), heard);
        RuntimeWrapperException e = assertThrows(RuntimeWrapperException.class, () -> call.apply("NoSuchSetting"));
        assertEquals("Unknown setting: NoSuchSetting.", e.getMessage());
        assertInstanceOf(CodedException.class, e.getCause());
    }

    @Test
    void logAdapter() {
        check(new LogAdapter(listener(LogWriter.class))::lookup, "Level", "0", "3", "log[0, Level=3]");
        // Without a listener a setting still succeeds and returns "".
        assertEquals("", new LogAdapter().lookup("Path=/tmp"));
    }

    @Test
    void eventForwarder() {
        check(new EventForwarder(listener(EventListener.class))::getSetting, "LogLevel", "0", "2",
                "logInfo[LogLevel=2, ConfigEngine, 0, ]");
        assertEquals("", new EventForwarder().getSetting("Verbose=true"));
    }

    @Test
    void callbackDelegate() {
        check(new CallbackDelegate(listener(EventSink.class))::getString, "Timeout", "60", "30", "status[Timeout, 0, 30]");
        assertEquals("", new CallbackDelegate().getString("Timeout=5"));
    }

    @Test
    void configurableParser() {
        check(new ConfigurableParser(listener(TransferListener.class))::decode, "Mode", "3", "1", "onStatus[0]");
        assertEquals("", new ConfigurableParser().decode("Mode=2"));
    }

    @Test
    void forwardingParser() {
        check(new ForwardingParser(listener(ParserListener.class))::decode, "Timeout", "60", "10", "onMessage[0, Timeout=10]");
        assertEquals("", new ForwardingParser().decode("Port=21"));
    }

    @Test
    void secureStringReader() {
        // This reader fires no event when a setting changes.
        check(new SecureStringReader(listener(DecryptorEventSink.class))::decryptValue, "Mode", "1", "2", null);
    }
}
