/*
 * Serializable device message made of an integer code, a byte payload and an optional text
 * description. A payload can be given as raw bytes or as an ACObject, which ACObjectMarshaller
 * turns into bytes; getObject reverses that step into a fresh ACObject. The deprecated security
 * mode has its own getter and setter but is left out of toString.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.ACObjectMarshaller;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

/**
 * @hide
 */
public class ACDeviceMsg implements Serializable {

    private static final long serialVersionUID = 0x1000001;

    /**
     * The field initializer gives every constructor the default DYNAMIC_ENCRYPTED.
     */
    @Deprecated
    protected ACDeviceSecurityMode securityMode = ACDeviceSecurityMode.DYNAMIC_ENCRYPTED;
    protected int code;
    protected byte[] content;
    protected String description;

    public ACDeviceMsg() {
    }

    public ACDeviceMsg(int code, byte[] content) {
        this();
        this.code = code;
        this.content = content;
    }

    public ACDeviceMsg(int code, byte[] content, String description) {
        this(code, content);
        this.description = description;
    }

    public ACDeviceMsg(int code, ACObject content) {
        this();
        this.code = code;
        // If marshalling throws IOException, the exception is dropped and content stays null.
        try {
            this.content = ACObjectMarshaller.marshal(content);
        } catch (IOException e) {

        }
    }

    public ACDeviceMsg(int code, ACObject content, String description) {
        this(code, content);
        this.description = description;
    }

    public void setSecurityMode(ACDeviceSecurityMode securityMode) {
        this.securityMode = securityMode;
    }

    public ACDeviceSecurityMode getSecurityMode() {
        return securityMode;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public void setObject(ACObject content) {

        // On IOException the error is printed to standard output and content keeps its earlier
        // value.
        try {
            this.content = ACObjectMarshaller.marshal(content);
        } catch (IOException e) {
            System.out.println("object[" + content.toString() + "] marshal to content error[" +e.toString()+"]");
        }

    }

    public ACObject getObject() {
        // Each call returns a new ACObject. When unmarshalling fails, the failure is printed and
        // the object is still returned.
        ACObject object = new ACObject();
        try {
            ACObjectMarshaller.unmarshal(object, content);
        } catch (IOException e) {
            System.out.println("content[" + new String(content) + "] unmarshal to ACObject error[" + e.toString() + "]");
        }
        return object;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the payload as signed decimal bytes, so 0x01 0xFF shows as [1,
        // -1].
        return "ACDeviceMsg{" +
                "code=" + code +
                ", content=" + Arrays.toString(content) +
                ", description='" + description + '\'' +
                '}';
    }
}
