/*
 * Survey kinds; MY_SURVEY is the only constant declared here.
 */
package unnamed;

public enum SurveyType {
    MY_SURVEY
}
