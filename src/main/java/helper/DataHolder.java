package helper;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide holder of values passed between screens, by key.
 */
public class DataHolder {

    private static final DataHolder INSTANCE = new DataHolder();

    private final Map<String, Object> data = new HashMap<>();

    public static DataHolder getInstance() {
        return INSTANCE;
    }

    public void remove(String key) {
        data.remove(key);
    }
}
