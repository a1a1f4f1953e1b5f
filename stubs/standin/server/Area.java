// Stand-in for the back-end server: one area of paths (login, user centre, goods...); each registers its paths with the router.
package standin.server;

public interface Area {
    void register(Router r);
}
