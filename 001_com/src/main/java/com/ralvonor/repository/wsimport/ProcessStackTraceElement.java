/*
 * Describes one operator of a run's trace: the operator's name, how often it was applied, and its
 * execution time as a long.
 */
package com.ralvonor.repository.wsimport;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "processStackTraceElement", propOrder = {"operatorName", "applyCount", "executionTime"})
public class ProcessStackTraceElement {

    protected String operatorName;
    // Both numbers are primitives, so they read as 0 when the server leaves the element out.
    protected int applyCount;
    protected long executionTime;

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String value) {
        this.operatorName = value;
    }

    public int getApplyCount() {
        return applyCount;
    }

    public void setApplyCount(int value) {
        this.applyCount = value;
    }

    public long getExecutionTime() {
        return executionTime;
    }

    public void setExecutionTime(long value) {
        this.executionTime = value;
    }

}
