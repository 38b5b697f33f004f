/**
 * Stand-in for the channels' FTP server (part of the backend replacement, see Backend): Apache
 * FtpServer on 127.0.0.1 with passive data connections on 127.0.0.1, one user per FTP channel of
 * the data file (its ftp_user / ftp_pwd) whose home is Backend.ftpRoot, with write permission.
 */
package backend;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class FtpEndpoint {

    private final Backend b;
    private FtpServer server;
    private Listener listener;

    FtpEndpoint(Backend backend) {
        this.b = backend;
    }

    /** Starts on the port (0 = a free one); passivePorts as FtpServer reads them ("0" = any free). */
    void start(int port, String passivePorts) throws IOException {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(port);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        data.setPassiveExternalAddress("127.0.0.1");
        data.setPassivePorts(passivePorts);
        listenerFactory.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        listener = listenerFactory.createListener();
        serverFactory.addListener("default", listener);

        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = users.createUserManager();
        try {
            for (Backend.Channel c : b.channels.values()) {
                if (c.ftpUser == null) {
                    continue;
                }
                BaseUser user = new BaseUser();
                user.setName(c.ftpUser);
                user.setPassword(c.ftpPassword);
                user.setHomeDirectory(b.ftpRoot.getAbsolutePath());
                List<Authority> authorities = new ArrayList<>();
                authorities.add(new WritePermission());
                user.setAuthorities(authorities);
                userManager.save(user);
            }
            serverFactory.setUserManager(userManager);
            server = serverFactory.createServer();
            server.start();
        } catch (FtpException e) {
            throw new IOException(e);
        }
    }

    int port() {
        return listener.getPort();
    }

    void stop() {
        if (server != null) {
            server.stop();
        }
    }
}
