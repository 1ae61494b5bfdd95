/*
 * Holds the server's answer to a connection setup: the client's IP, a server list version with an
 * optional new server list, an encrypted flag, and a Glossary of connection parameters, on top of
 * BaseResponse's status fields. Fields without @SerializedName are matched to JSON keys by their
 * own names.
 */
package com.jalmelor.pwfvpnsdk.services.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetupConnectionRawResponse extends BaseResponse {


    @SerializedName("client_ip")
    private String clientIP;

    /**
     * This is a primitive int, so it reads as 0 when the key is missing, while the Integer
     * encrypted stays null.
     */
    @SerializedName("new_server_list_version")
    private int newServerListVersion;

    @Expose
    @SerializedName("new_server_list")
    private NewServerList newServerList;


    private Glossary glossary;
    private Integer encrypted;

    public String getClientIP() {
        return clientIP;
    }

    public Integer getEncrypted() {
        return encrypted;
    }

    public Glossary getGlossary() {
        return glossary;
    }

    public NewServerList getNewServerList() {
        return newServerList;
    }

    public int getNewServerListVersion() {
        return newServerListVersion;
    }


    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public void setEncrypted(Integer encrypted) {
        this.encrypted = encrypted;
    }

    public void setGlossary(Glossary glossary) {
        this.glossary = glossary;
    }

    public void setNewServerList(NewServerList newServerList) {
        this.newServerList = newServerList;
    }

    public void setNewServerListVersion(int newServerListVersion) {
        this.newServerListVersion = newServerListVersion;
    }

    /**
     * Connection parameters: host, port, username, password, shared secret and a profile string,
     * each read by its field name. port reads as 0 when absent.
     */
    public static class Glossary {
        private String hostname;
        private String password;
        private int port;
        private String profile;
        private String sharedsecret;
        private String username;

        public String getHostname() {
            return hostname;
        }

        public String getPassword() {
            return password;
        }

        public int getPort() {
            return port;
        }

        public String getProfile() {
            return profile;
        }

        public String getSharedsecret() {
            return sharedsecret;
        }

        public String getUsername() {
            return username;
        }

        public void setHostname(String hostname) {
            this.hostname = hostname;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public void setProfile(String profile) {
            this.profile = profile;
        }

        public void setSharedsecret(String sharedsecret) {
            this.sharedsecret = sharedsecret;
        }

        public void setUsername(String username) {
            this.username = username;
        }

    }

}
