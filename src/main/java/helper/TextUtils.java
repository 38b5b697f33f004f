package helper;

/**
 * Text helpers of the live screen; it only keeps an instance (no member is used).
 */
public class TextUtils {
}
