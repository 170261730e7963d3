package com.norsalor.bridgegate.util.commandline;

import java.io.Serializable;
import java.util.Arrays;

/** What command to run and how: its words, time limit, output encoding, and where its input and output go. */
public class CommandLineSpecification implements Serializable {

    /**
     * A fixed value, so serialized specifications stay readable while the fields are compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The command's words; the text form shows them as an array.
     */
    private String[] cmd;
    private long timeOut;
    private String encoding;
    private String outboundFile;
    private String streamData;

    public String[] getCmd() {
        return cmd;
    }

    public void setCmd(String[] cmd) {
        this.cmd = cmd;
    }

    /** The time limit; 0 or less for none. */
    public long getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /** The file that receives the command's standard output; null keeps it in the status. */
    public String getOutboundFile() {
        return outboundFile;
    }

    public void setOutboundFile(String outboundFile) {
        this.outboundFile = outboundFile;
    }

    /** The data fed to the command's standard input; null for none. */
    public String getStreamData() {
        return streamData;
    }

    public void setStreamData(String streamData) {
        this.streamData = streamData;
    }

    @Override
    public String toString() {
        // Only the command words and the time limit go into the text; the stream data, encoding
        // and output file are left out.
        return "command " + Arrays.toString(cmd) + " (time limit " + timeOut + ")";
    }
}
