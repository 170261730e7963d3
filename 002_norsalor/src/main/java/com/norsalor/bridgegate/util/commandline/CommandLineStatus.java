/*
 * A serializable bean that CommandLineRunner.run returns for one command; each field is set on its
 * own through its setter.
 */
package com.norsalor.bridgegate.util.commandline;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The outcome of running a command: its exit value (-1 when it did not finish), output and messages. */
public class CommandLineStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stays -1 until setResult is called, so a status never given an exit value reads as a command
     * that did not finish.
     */
    private int result = -1;
    private String processOutput;
    private String processErrors;
    /**
     * Both lists start empty, not null, and the getters return these very lists, so callers may
     * append in place; the setters replace them, null included.
     */
    private List<String> errorMessages = new ArrayList<String>();
    private List<String> statusMessages = new ArrayList<String>();

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getProcessOutput() {
        return processOutput;
    }

    public void setProcessOutput(String processOutput) {
        this.processOutput = processOutput;
    }

    public String getProcessErrors() {
        return processErrors;
    }

    public void setProcessErrors(String processErrors) {
        this.processErrors = processErrors;
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }

    public void setErrorMessages(List<String> errorMessages) {
        this.errorMessages = errorMessages;
    }

    public List<String> getStatusMessages() {
        return statusMessages;
    }

    public void setStatusMessages(List<String> statusMessages) {
        this.statusMessages = statusMessages;
    }
}
