package RenleZo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SmallPartsTest {
    @Test
    void pendingOperationRunsOnceUnderTheLock() {
        List<String> calls = new ArrayList<>();
        SheetWriter target = new SheetWriter() {
            void record(String call) {
                // Every call on the target must happen while holding its lock.
                assertTrue(Thread.holdsLock(lock));
                calls.add(call);
            }
            void startVariable(int varNum, int shtNum, int numRows, int shtVarNum) { record("start " + varNum + shtNum + numRows + shtVarNum); }
            void writeChunk(int shtNum, String colId, int crc, byte[] data, boolean last, boolean full) { record("chunk " + colId + data.length + last); }
            void writeText(String data, int crc, int varNum) { record("text " + data + crc); }
            void writeVariable(String data, int varNum) { record("var " + data + varNum); }
            void writeLongChunk(int shtNum, String colId, int crc, byte[] data, boolean last, boolean full) { record("long " + colId + full); }
        };
        PendingOperation op = new PendingOperation(target);
        op.queueStartVariable(1, 2, 3, 4);
        // run executes the queued call once and clears it, so the second run adds nothing.
        op.run();
        assertTrue(op.isIdle());
        op.run();
        op.queueChunk(1, "c", 9, new byte[3], true, false);
        op.run();
        op.queueText("t", 7, 1);
        op.run();
        op.queueVariable("v", 2);
        op.run();
        op.queueLongChunk(1, "L", 0, new byte[1], false, true);
        assertFalse(op.isIdle());
        op.run();
        assertTrue(op.isIdle());
        // Arguments are concatenated, so "start 1234" means 1, 2, 3, 4.
        assertEquals(List.of("start 1234", "chunk c3true", "text t7", "var v2", "long Ltrue"), calls);
    }

    @Test
    void connectionLoggerWritesEachEvent() {
        List<String> lines = new ArrayList<>();
        ConnectionLogger logger = new ConnectionLogger(new ConnectionLog() {
            public void info(String host, int port, String format, String[] args) { lines.add("info " + port + " " + Messages.format(format, args)); }
            public void error(String host, int port, String format, String[] args) { lines.add("error " + Messages.format(format, args)); }
            public void log(String text) { lines.add(text); }
            public void setIdle(String host, boolean idle) { lines.add(host + " idle=" + idle); }
        });
        logger.onConnected("h", 21, "ok");
        logger.onDataIn("h", new byte[1], 0, 1);
        logger.onDisconnected("h", 21, "bye");
        logger.onError("h", 21, "boom");
        logger.onConnectionRequest("h", 2121, new boolean[1]);
        logger.onLog("h", "text");
        // Connect and data both mark the host busy, and disconnect marks it idle; onLog reports
        // through info with port 0.
        assertEquals(List.of("h idle=false", "info 21 [h] Connected (ok)", "h idle=false", "h idle=true",
                "info 21 [h] Disconnected (bye)", "error [h] Error (boom)", "Incoming connection request from h:2121.",
                "info 0 text"), lines);
    }

    @Test
    void adminMatchesWhatThePolicyAllowsThroughItsScopedEntry() throws Exception {
        NodeMatcher self = new AdminPrincipal("/docs").getSelf();
        assertInstanceOf(ScopedEntry.class, self);
        assertEquals("admin", self.getName());
        // The admin entry matches a node that lists "admin" among its values.
        assertTrue(self.matches(new SyntaxNode("a", "guest", "admin")));
        assertFalse(self.matches(new SyntaxNode("b", "guest")));
    }

    @Test
    void directoryFilterListsMatchingDirectories(@TempDir Path dir) throws Exception {
        Files.createDirectory(dir.resolve("data1"));
        Files.createDirectory(dir.resolve("data22"));
        Files.createDirectory(dir.resolve("logs"));
        Files.createFile(dir.resolve("data3"));
        // "?" stands for exactly one character, so data22 is excluded, and data3 is a file, so it
        // is skipped. The no-argument filter takes all three directories.
        String[] names = dir.toFile().list(new DirectoryFilter("data?"));
        assertEquals(List.of("data1"), Arrays.asList(names));
        assertEquals(3, dir.toFile().list(new DirectoryFilter()).length);
        assertEquals(2, dir.toFile().list(new DirectoryFilter("*a*")).length);
    }

    @Test
    void regexPatternHonoursItsOptionBits() {
        // Option bits: 1 lets "." match a newline, 2 makes ^ and $ match at line ends, and 4
        // ignores case; 3 combines 1 and 2.
        assertFalse(new RegexPattern("a.b").matcher("a\nb").matcher.matches());
        assertTrue(new RegexPattern("a.b", 1).matcher("a\nb").matcher.matches());
        assertTrue(new RegexPattern("^b$", 2).matcher("a\nb").matcher.find());
        assertFalse(new RegexPattern("^b$", 0).matcher("a\nb").matcher.find());
        assertTrue(new RegexPattern("ab", 4).matcher("AB").matcher.matches());
        assertTrue(new RegexPattern("^a.b$", 3).matcher("x\na\nb").matcher.find());
    }

    @Test
    void smallValueClasses() throws Exception {
        // Two uppercase hex digits per byte: 0, -1 and 26 give 00, FF and 1A.
        assertEquals("00FF1A", new ByteRowId(new byte[] {0, -1, 26}).toString());

        StringCollector collector = new StringCollector();
        // values is private, so reflection fills it. drain returns the contents and empties the
        // list.
        java.lang.reflect.Field values = StringCollector.class.getDeclaredField("values");
        values.setAccessible(true);
        ((List<String>) values.get(collector)).addAll(List.of("a", "b"));
        assertArrayEquals(new String[] {"a", "b"}, collector.drain());
        assertEquals(0, collector.drain().length);

        NameList names = new NameList();
        names.values.add("a,b");
        names.values.add("c");
        // Only the first entry is split on commas; later entries are ignored.
        assertArrayEquals(new String[] {"a", "b"}, names.getNames());

        TaskStatus running = new TaskStatus();
        running.status = TaskPhase.RUNNING;
        TaskStatus other = new TaskStatus(new StatusStack());
        other.status = TaskPhase.RUNNING;
        // Equality uses only status, and a TaskStatus also equals the bare TaskPhase. hashCode
        // agrees, as the HashSet lookup shows.
        assertEquals(running, other);
        assertEquals(running, TaskPhase.RUNNING);
        assertTrue(new java.util.HashSet<>(List.of(running)).contains(other));
        other.status = TaskPhase.DONE;
        assertNotEquals(running, other);
        assertNotEquals(new TaskStatus(), other);

        assertTrue(KeywordFilter.check(7, 92));
        assertFalse(KeywordFilter.check(91, 92));
        assertFalse(KeywordFilter.check(1, 1000));

        TimeZoneCache zones = new TimeZoneCache();
        TimeZone plus2 = zones.getTimeZone(2);
        // Zones are cached per hour offset; +2 h is 7,200,000 ms.
        assertSame(plus2, zones.getTimeZone(2));
        assertEquals(2 * 3600000, plus2.getRawOffset());
        assertEquals(-5 * 3600000, zones.getTimeZone(-5).getRawOffset());

        WrappedException wrapped = new WrappedException(new StackException("12", "msg", "detail"));
        // The code and detail come from the wrapped StackException.
        assertEquals("12", wrapped.getCode());
        assertEquals("detail", wrapped.getDetail());
    }
}
