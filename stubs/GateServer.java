// Stand-in for the gate server, which is not part of this project: it answers what the client's
// SuperSecretProtocol sends, on loopback port 31423, with ten gates held in memory.
// Start: java stubs/GateServer.java VERSION MESSAGE
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class GateServer {

    static final String gates[] = {"0", "0", "0", "0", "0", "0", "0", "0", "0", "0"};

    public static void main(String args[]) throws IOException {
        String answers[] = {"PONG", args[0], args[1]};
        ServerSocket server = new ServerSocket(31423, 50, InetAddress.getLoopbackAddress());
        System.out.println("gate server stand-in listening on port 31423");
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket, answers)).start();
        }
    }

    // Empty lines are answered in turn: ping, version, status. "i" reads gate i, "iv" writes v to it.
    static void serve(Socket socket, String answers[]) {
        try (socket) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
            int turn = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty()) {
                    writer.println(answers[turn]);
                    turn = (turn + 1) % answers.length;
                    continue;
                }
                int addr = line.charAt(0) - '0';
                synchronized (gates) {
                    if (line.length() > 1) {
                        gates[addr] = line.substring(1);
                    }
                    writer.println(gates[addr]);
                }
            }
        } catch (IOException ex) {
            System.err.println(ex);
        }
    }
}
