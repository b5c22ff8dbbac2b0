/*
 * Interface holding three constant build identifier strings and nothing else.
 */
package com.yy.udbauth;

public interface Version {
    /**
     * Literal copy of PROJ_VER, underscore, SVN_REV; not derived, so edit all three together.
     */
    String NAME = "2.0.4_1235421";
    String SVN_REV = "1235421";
    String PROJ_VER = "2.0.4";
}
