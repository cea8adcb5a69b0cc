package RenleZo;

import java.net.Socket;
import java.security.KeyPair;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

// STAND-IN: the SSH transport of a connection (key exchange, encryption, user-auth and channel messages)
// is not part of this library. This class only keeps the socket and the settings that createSession gives it.
class SshConnection extends ServerSession {
    /**
     * Both in seconds; zero until their setters run.
     */
    int timeout, idleTimeout;
    KeyPair certificate;
    PublicKey hostKey;
    String banner, compression, firewall;
    boolean keepAlive;
    String[] keyAlgorithms;
    /**
     * configure(String), setAlgorithms and setExchangeOptions append to these lists, so repeated
     * calls add entries rather than replace them.
     */
    final List<String> configuration = new ArrayList<>(), algorithms = new ArrayList<>(), exchangeOptions = new ArrayList<>();

    SshConnection(Socket socket, String handle) {
        super(socket, handle);
    }

    void setTimeout(int seconds) {
        timeout = seconds;
    }

    void setIdleTimeout(int seconds) {
        idleTimeout = seconds;
    }

    /**
     * Replaces the certificate, unlike configure(String), which adds a setting.
     */
    void configure(KeyPair certificate) {
        this.certificate = certificate;
    }

    void configure(String settings) {
        configuration.add(settings);
    }

    void setHostKey(PublicKey key) {
        hostKey = key;
    }

    void setBanner(String banner) {
        this.banner = banner;
    }

    /**
     * Keeps the caller's array itself, so later changes to it show here.
     */
    void setKeyAlgorithms(String[] algorithms) {
        keyAlgorithms = algorithms;
    }

    void setAlgorithms(String algorithms) {
        this.algorithms.add(algorithms);
    }

    void setCompression(String compression) {
        this.compression = compression;
    }

    void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    void setFirewall(String firewall) {
        this.firewall = firewall;
    }

    void setExchangeOptions(String options) {
        exchangeOptions.add(options);
    }
}
