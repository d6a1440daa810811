package com.torrezo.universal_consultant;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class TcpClient {
    public static String user_name = "";
    public static String user_index = "";
    public static String pkg_username = "";

    public static final String TAG = TcpClient.class.getSimpleName();
    public static String SERVER_IP = "";
    public static int SERVER_PORT = 4610;
    // message received from the server
    private String mServerMessage;
    // sends message received notifications
    private OnMessageReceived mMessageListener = null;
    // while this is true, the client will continue running
    private boolean mRun = false;
    // used to send messages
    private PrintWriter mBufferOut;
    public String serial;
    // used to read messages from the server
    private BufferedReader mBufferIn;
    public String fcm="";
    private Socket socket;


    /**
     * Constructor of the class. OnMessagedReceived listens for the messages received from server
     */
    public TcpClient(OnMessageReceived listener) {
        mMessageListener = listener;
    }


     /**
      * Each call writes on its own new thread, so two quick calls may reach the socket in either
      * order. If the writer is not set yet or is already cleared, the message is dropped without
      * notice.
      */
     public void sendMessage(final String message) {
         Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mBufferOut != null) {
                    Log.d(TAG, "Sending: " + message);
                    mBufferOut.println(message);
                    mBufferOut.flush();
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Closing the socket makes the blocking read in run() fail, which ends the loop; clearing mRun
     * alone would not wake it.
     */
    public void stopClient() {
        mRun = false;
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
        }
        if (mBufferOut != null) {
            mBufferOut.flush();
            mBufferOut.close();
        }
        // run() checks this for null, so chunks read after stopping are not delivered.
        mMessageListener = null;
        mBufferIn = null;
        mBufferOut = null;
        mServerMessage = null;
    }

    /**
     * Blocks the calling thread for the whole connection, so call it off the main thread. Lookup
     * and connect failures only reach the outer catch and get logged.
     */
    public void run() {
        mRun = true;
        try {
            InetAddress serverAddr = InetAddress.getByName(SERVER_IP);
            Log.e("TCP Client", "C: Connecting...");

            //create a socket to make the connection with the server
            socket = new Socket(serverAddr, SERVER_PORT);
            socket.setKeepAlive(true);

            try {
                //send the message to the server
                mBufferOut = new PrintWriter(socket.getOutputStream());
                Log.e("TCP Client", "C: Sent.");
                // handshake: index, serial, user name, OS version, package user name and FCM token
                String handshake=user_index+"/*"+serial+"/*"+user_name+"/*"+"Android " + Build.VERSION.RELEASE+"/*"+pkg_username+"/*"+fcm;

                sendMessage(handshake);

                //recieve the message which the server sends back
                mBufferIn = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // One read returns whatever has arrived, up to 2024 chars, so a server message may
                // be split across callbacks or several may come in one. The listener gets raw
                // chunks, not lines.
                char[] buf = new char[2024];
                //in this while the client listens for the messages sent by the server
                while (mRun) {
                    int charsRead = mBufferIn.read(buf);
                    // A negative count means the server closed the stream.
                    if (charsRead < 0) break;
                    // Only the first charsRead chars are fresh; the rest of buf still holds data
                    // from earlier reads.
                    mServerMessage = new String(buf).substring(0, charsRead);

                    if (mServerMessage != null && mMessageListener != null) {
                        //pass the message to the listener
                        mMessageListener.messageReceived(mServerMessage);
                        Log.e("in if---------->>", " Received : '" + mServerMessage + "'");

                    }
                    mServerMessage = null;
                }
                Log.e("-------------- >>", " Received : '" + mServerMessage + "'");
            } catch (Exception e) {
                Log.e("TCP", "S: Error", e);
            } finally {
                Log.e("-------------- >>","Close socket ");
                socket.close();
            }
        } catch (Exception e) {
            Log.e("TCP", "C: Error", e);
        }
    }

    /**
     * Returns false before run() creates the writer and after stopClient() clears it.
     */
    boolean state() throws IOException {
        boolean ret=false;
        try {

            if (mBufferOut == null) {
                return false;
            }
            ret= (socket.isBound() && socket.isConnected());
        }catch (Exception e)
        {
            ret= false;
        }
return ret;
    }

    //Declare the interface. The method messageReceived(String message) must be implemented by the listener
    public interface OnMessageReceived {
        public void messageReceived(String message);
    }
}
