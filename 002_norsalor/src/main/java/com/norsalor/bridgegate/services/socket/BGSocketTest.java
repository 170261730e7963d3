/*
 * Provides a small Swing tool that sends a file's bytes to a TCP host and port. The same
 * connection's reply is saved to a file. Pressing the send button runs doTest, which opens the
 * socket, sets the read timeout and starts an AckThread on the socket's input. It then copies the
 * input file to the socket output. The AckThread writes whatever comes back into the input path
 * plus ".ack", until the stream ends or the read times out.
 */
package com.norsalor.bridgegate.services.socket;

import com.norsalor.util.log.Log;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class BGSocketTest extends JFrame
{
    /**
     * Values typed here are read only when the send button is pressed.
     */
    JTextField hostTxt;
    JTextField portTxt;
    JTextField inFilePathTxt;
    JTextField timeoutTxt;

    public static void main(String[] args)
    {
        JFrame frame = new BGSocketTest("BG Socket Tester");
        frame.setLocation(100,100);
        frame.pack();
        frame.setVisible(true);
    }

    public BGSocketTest(String title)
    {
		super(title);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        // One constraints object is reused: each row sets gridy, adds its label with no fill and
        // then its field with horizontal fill.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(3, 3, 3, 3);
        gbc.ipadx = 5;
        gbc.ipady = 5;

        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.NONE;
        contentPane.add(new JLabel("Host:"), gbc);
        hostTxt = new JTextField("socket-host.example");
        gbc.fill = GridBagConstraints.HORIZONTAL;
        contentPane.add(hostTxt, gbc);

        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.NONE;
        contentPane.add(new JLabel("Port:"), gbc);
        portTxt = new JTextField("20050");
        gbc.fill = GridBagConstraints.HORIZONTAL;
        contentPane.add(portTxt, gbc);

        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.NONE;
        contentPane.add(new JLabel("Input File:"), gbc);
        inFilePathTxt = new JTextField("C:/testData/testADTInputFromBGASP.dat");
        gbc.fill = GridBagConstraints.HORIZONTAL;
        contentPane.add(inFilePathTxt, gbc);
        // The browse button sits in a third column on the input file row.
        JButton btn = new JButton("...");
        btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chooseFile();
            }
        });
        gbc.fill = GridBagConstraints.NONE;
        contentPane.add(btn, gbc);

        gbc.gridy = 3;
        gbc.fill = GridBagConstraints.NONE;
        contentPane.add(new JLabel("Ack Read T.O. (sec):"), gbc);
        timeoutTxt = new JTextField("10");
        gbc.fill = GridBagConstraints.HORIZONTAL;
        contentPane.add(timeoutTxt, gbc);

        gbc.gridy = 4;
        btn = new JButton("Send to BG Socket");
        // Any failure, including a non-numeric port or timeout, is printed to the console and the
        // window stays open.
        btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    doTest();
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Spanning three columns and centering places the send button under the whole form.
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.CENTER;
        contentPane.add(btn, gbc);
    }

    /**
     * Only an approved choice replaces the path; cancelling leaves the field as it was.
     */
    private void chooseFile()
    {
        JFileChooser chooser = new JFileChooser();
        // Response for Cancel, Approve - we are interested if approve is chosen
        int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            inFilePathTxt.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    private void doTest() throws Exception
    {
        String host = this.hostTxt.getText();
        int port = Integer.parseInt(this.portTxt.getText());
        String inputFilePath = this.inFilePathTxt.getText();
        int timeout = Integer.parseInt(this.timeoutTxt.getText());

        // Only the input file is managed by try-with-resources.
        try (FileInputStream inputFile = new FileInputStream(inputFilePath))
        {
            Socket s = new Socket(host, port);
            // The timeout field is in seconds, so 10 becomes 10000 ms; it bounds each read done by
            // the AckThread.
            s.setSoTimeout(timeout * 1000);
            InputStream socketIn = s.getInputStream();
            // The reader starts before sending so a reply written while the file is still going
            // out is captured.
            AckThread ackThread = new AckThread(socketIn, inputFilePath);
            ackThread.start();
            Log.debug(this.getClass(), "Sending file: " + inputFilePath);
            OutputStream socketOut = s.getOutputStream();
            int b;
            // Bytes are copied one at a time until the file's end.
            while ((b = inputFile.read()) != -1) {
                socketOut.write(b);
            }
        }

        Log.debug(this.getClass(), "File send complete.");
    }

    class AckThread extends Thread
    {
        InputStream socketIn;
        String ackFilePath;

        AckThread(InputStream stream, String inputFilePath)
        {
            this.socketIn = stream;
            // The reply file sits next to the input, e.g. in.dat gives in.dat.ack.
            this.ackFilePath = inputFilePath + ".ack";
        }

        public void run()
        {
            FileOutputStream ackFile = null;
            try
            {
                Log.debug(this.getClass(), "Writing synch response data to file: " + this.ackFilePath);
                ackFile = new FileOutputStream(this.ackFilePath);
                int b;
                // Reads until the server closes its side or a read exceeds the socket timeout.
                while ((b = this.socketIn.read()) != -1) {
                    ackFile.write(b);
                }
            }
            catch (IOException ex)
            {
                // A timeout is the expected way to stop when the server keeps the connection open,
                // so it is only logged.
                if(ex instanceof SocketTimeoutException) {
                    Log.debug(this.getClass(), "Synch response read timed out.");
                }
                else {
                    ex.printStackTrace();
                }
            }
            finally {
                // Both the reply file and the socket input are closed whether reading ended
                // normally or by an exception.
                try{ if(ackFile != null) ackFile.close(); } catch (IOException ignored) {}
                try{this.socketIn.close();} catch (IOException ignored) {}
            }
        }
    }
}
