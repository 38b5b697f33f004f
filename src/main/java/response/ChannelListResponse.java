package response;

/**
 * One channel of ChanelArrayList; no member is read.
 */
public class ChannelListResponse {
}
