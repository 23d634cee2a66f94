/*
 * Two-method contract: publish receives a PublishInfo, and flush takes no arguments.
 */
package com.galrifen.st.publish;

public interface Publisher {

    void publish(PublishInfo param);

    void flush();

}
