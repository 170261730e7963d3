/*
 * Describes one database column and can carry one value for it. The JDBC type code is folded into
 * a coarse category (ALPHA, INTEGER, FLOAT or DATE). Size, digits, nullability and remarks are
 * kept as strings, and the value is held both as a string and as an untyped object. Comparing,
 * equality and hashing all use the name alone. So columns sort by name, and two columns with the
 * same name are equal whatever their type or data.
 */
package com.norsalor.bridgegate.db;

import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.sql.Types;
import java.util.Comparator;

/**
 * Instances serve as their own name comparator. compare ignores the instance it is called on and
 * orders its two arguments.
 */
public class DBColumn implements Comparator, Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public DBColumn() { }

    public DBColumn(String name, String dataType, String typeName, String columnSize,
                    String decimalDigits, String remarks, String nullable)
    {
        this.name = name;
        // The name is assigned first so the type-mapping debug logs can show it.
        setDataType(dataType);
        this.typeName = typeName;
        this.columnSize = columnSize;
        this.decimalDigits = decimalDigits;
        this.remarks = remarks;
        this.isNullable = nullable;
    }

    String name;
    String dataType;
    String typeName;
    String columnSize;
    String decimalDigits;
    String remarks;
    String isNullable;
    String data;
    /**
     * Holds the column's default value. It starts null and is copied by clone.
     */
    String defaultValue = null;
    /**
     * Holds a value in its raw object form, beside the string form in data. clone passes on the
     * same object reference rather than a copy.
     */
    private Object untypeData;

    /**
     * Flags a problem with this column's value. It is copied by clone.
     */
    private boolean colError;

    /** Maps a java.sql.Types code to ALPHA, INTEGER, FLOAT or DATE; unknown codes stay ALPHA. */
    public void setDataType(int dt)
    {
        this.dataType = "ALPHA";

        Log.debug(getClass(), name + ") DataType IN: " + dt);
        switch(dt) {
        case Types.BIGINT:
            this.dataType = "INTEGER";
            break;
        case Types.TINYINT:
            this.dataType = "INTEGER";
            break;
        case Types.DATE:
            this.dataType = "DATE";
            break;
        case Types.DECIMAL:
            this.dataType = "FLOAT";
            break;
        case Types.DOUBLE:
            this.dataType = "FLOAT";
            break;
        case Types.FLOAT:
            this.dataType = "FLOAT";
            break;
        case Types.INTEGER:
            this.dataType = "INTEGER";
            break;
        case Types.SMALLINT:
            this.dataType = "INTEGER";
            break;
        case Types.NUMERIC:
            this.dataType = "FLOAT";
            break;
        case Types.REAL:
            this.dataType = "FLOAT";
            break;
        case Types.TIME:
            this.dataType = "DATE";
            break;
        case Types.TIMESTAMP:
            this.dataType = "DATE";
            break;
        }
        Log.debug(getClass(), name + ") DataType OUT: " + dataType);
    }

    public void setDataType(String dt)
    {
        // ALPHA is set before parsing, so a null code leaves ALPHA. A non-numeric string throws
        // NumberFormatException with ALPHA already set.
        this.dataType = "ALPHA";

        Log.debug(getClass(), name + ") DataType IN: " + dt);
        if (dt != null) {
            int intType = Integer.parseInt(dt);
            setDataType(intType);
        }
    }

    /**
     * Orders by name in String's case-sensitive lexicographic order, so "Amount" sorts before
     * "amount".
     */
    public int compare(Object o1, Object o2) {
        DBColumn column1 = (DBColumn) o1;
        DBColumn column2 = (DBColumn) o2;

        return column1.getName().compareTo( column2.getName());
    }

    public boolean equals(Object o1) {
        DBColumn column1 = (DBColumn) o1;

        return column1.getName().equals(getName());
    }

    /**
     * Uses the name, the same field as equals, so equal columns always hash alike.
     */
    public int hashCode() {
        return getName().hashCode();
    }

    
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDataType()
    {
        return dataType;
    }

    public String getTypeName()
    {
        return typeName;
    }

    public void setTypeName(String typeName)
    {
        this.typeName = typeName;
    }

    public String getColumnSize()
    {
        return columnSize;
    }

    public void setColumnSize(String columnSize)
    {
        this.columnSize = columnSize;
    }

    public String getDecimalDigits()
    {
        return decimalDigits;
    }

    public void setDecimalDigits(String decimalDigits)
    {
        this.decimalDigits = decimalDigits;
    }

    public String getRemarks()
    {
        return remarks;
    }

    public void setRemarks(String remarks)
    {
        this.remarks = remarks;
    }

    public String getNullable() {
        return isNullable;
    }

    public void setNullable(String nullable) {
        isNullable = nullable;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Object getUntypeData() {
        return untypeData;
    }

    public void setUntypeData(Object untypeData) {
        this.untypeData = untypeData;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isColError() {
        return colError;
    }

    public void setColError(boolean colError) {
        this.colError = colError;
    }

    public String toString() {
        return "DBColumn{" +
                "name='" + name + '\'' +
                ", dataType='" + dataType + '\'' +
                ", typeName='" + typeName + '\'' +
                ", columnSize='" + columnSize + '\'' +
                ", decimalDigits='" + decimalDigits + '\'' +
                ", remarks='" + remarks + '\'' +
                ", isNullable='" + isNullable + '\'' +
                ", data='" + data + '\'' +
                ", defaultValue='" + defaultValue + '\'' +
                ", untypeData=" + untypeData +
                ", colError=" + colError +
                '}';
    }

    /**
     * Copies the stored category string directly, so the type mapping and its logging are not run
     * again. The data and remarks fields are not copied and stay null on the new column.
     */
    public Object clone() {
        DBColumn dbColumn = new DBColumn();
        dbColumn.setName(getName());
        dbColumn.dataType = this.dataType;
        dbColumn.setTypeName(getTypeName());
        dbColumn.setColumnSize(getColumnSize());
        dbColumn.setDecimalDigits(getDecimalDigits());
        dbColumn.setNullable(getNullable());
        dbColumn.setDefaultValue(getDefaultValue());
        dbColumn.setUntypeData(getUntypeData());
        dbColumn.setColError(isColError());

        return dbColumn;
    }
}
