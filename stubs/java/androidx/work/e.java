// Stand-in for WorkManager's Data (shortened name e): string values by key, built with e.a_2.
package androidx.work;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class e {

    private final Map<String, String> values;

    private e(Map<String, String> values) {
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
    }

    static e empty() {
        return new e(Collections.<String, String>emptyMap());
    }

    public String a(String key) {
        return values.get(key);
    }

    public static class a_2 {

        private final Map<String, String> values = new HashMap<>();

        public a_2 a(String key, String value) {
            values.put(key, value);
            return this;
        }

        public e a() {
            return new e(values);
        }
    }
}
