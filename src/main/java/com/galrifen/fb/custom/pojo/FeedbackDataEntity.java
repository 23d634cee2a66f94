/*
 * Holds one feedback id string with a plain getter and setter.
 */
package com.galrifen.fb.custom.pojo;

public class FeedbackDataEntity {
   private String feedback_id;

   public String getFeedback_id() {
      return feedback_id;
   }

   public void setFeedback_id(String feedback_id) {
      this.feedback_id = feedback_id;
   }
}
