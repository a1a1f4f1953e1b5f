// Stand-in for the back-end server: the code that answers one path.
package standin.server;

public interface Handler {
    Reply handle(Request req) throws Exception;
}
