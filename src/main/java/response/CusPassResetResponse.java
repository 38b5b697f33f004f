package response;

/**
 * Answer of change_password; no member is read, an HTTP error tells a refusal.
 */
public class CusPassResetResponse {
}
