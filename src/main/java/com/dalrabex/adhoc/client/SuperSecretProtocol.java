/*
 * Holds one TCP connection to port 31423 and turns each request into one written line followed by
 * one reply line read back. Replies pair with requests purely by order, so calls on an instance
 * must come one at a time.
 */
package com.dalrabex.adhoc.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

public class SuperSecretProtocol {

    Socket socket;
    OutputStream output;
    PrintWriter writer;
    InputStream input;
    BufferedReader reader;

    public SuperSecretProtocol() throws IOException {
        String hostname = "";//put the name of the server here
        int port = 31423;
        socket = new Socket(hostname, port);
        output = socket.getOutputStream();
        // Auto-flush makes every println send its line at once; without it, a request could sit in
        // the buffer while readLine waits.
        writer = new PrintWriter(output, true);
        input = socket.getInputStream();
        reader = new BufferedReader(new InputStreamReader(input));
    }
    
    public void close() throws IOException {
        // Closing the socket also closes the streams taken from it.
        socket.close();
    }

    public String get_version() throws IOException {
        writer.println("");
        return reader.readLine();
    }

    public String ping() throws IOException {
        writer.println("");
        return reader.readLine();
    }

    public String read(int addr) throws IOException {
        writer.println(""+String.valueOf(addr));
        return reader.readLine();
    }

    public String write(int addr, int value) throws IOException {
        writer.println(""+String.valueOf(addr)+""+String.valueOf(value));
        return reader.readLine();
    }

    public String get_status() throws IOException {
        writer.println("");
        return reader.readLine();
    }
}
