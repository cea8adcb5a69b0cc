package RenleZo;

// How a session reaches its endpoint.
public interface Transport {
    /**
     * The endpoint this session reaches, in whatever form the implementation gives it.
     */
    String getEndpoint();
}
