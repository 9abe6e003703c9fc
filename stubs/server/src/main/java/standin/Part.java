package standin;

/** One part of the backend: its paths and its seed data (see StandInServer). */
public interface Part {
    /** Adds this part's paths to routes; seed data is read with store.load("name"). */
    void register(Routes routes, Store store);
}
