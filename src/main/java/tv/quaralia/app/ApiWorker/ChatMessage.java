package tv.quaralia.app.ApiWorker;

/**
 * One chat message; bid is the id of the user who wrote it.
 */
public class ChatMessage {
    public String message;
    public int bid;
    public int id;
    public String userName;
    public int time;
    public String channel;

    public ChatMessage(String message, int bid, int id, String userName, int time, String channel) {
        this.message = message;
        this.bid = bid;
        this.id = id;
        this.userName = userName;
        this.time = time;
        this.channel = channel;
    }
}
