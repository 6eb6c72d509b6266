/*
 * Holds the payload of the "judgeService" socket event, which WebEventHandler.judgeService copies
 * into a stored CustomerJudge. The handler never reads customerId, because it takes the customer
 * id from the connection handshake. It reads servicerId only as the last fallback for the
 * servicer.
 */
package com.ibm.xiaoM.im.server.DTO;

public class JudgeServiceDTO {
  /**用户id**/
  private String customerId;

  /**客服Id**/
  private String servicerId;

  /**评价内容**/
  private String content;

  /**评价类型**/
  private Integer judgeType;

  /**
   * Copied as is into the saved judgement; a null value is logged as 0 and saved as null.
   */
  private Integer judgeStatus;

  public String getCustomerId() {
    return customerId;
  }

  public void setCustomerId(String customerId) {
    this.customerId = customerId;
  }

  public String getServicerId() {
    return servicerId;
  }

  public void setServicerId(String servicerId) {
    this.servicerId = servicerId;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public Integer getJudgeType() {
    return judgeType;
  }

  public void setJudgeType(Integer judgeType) {
    this.judgeType = judgeType;
  }

  public Integer getJudgeStatus() {
    return judgeStatus;
  }

  public void setJudgeStatus(Integer judgeStatus) {
    this.judgeStatus = judgeStatus;
  }
}
