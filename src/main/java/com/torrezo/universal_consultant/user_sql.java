/*
 * Holds a set of package-visible string fields, each starting as an empty string rather than null,
 * in an object Java serialization can write out.
 */
package com.torrezo.universal_consultant;

import java.io.Serializable;

public class user_sql implements Serializable {
    String id = "", name = "", phone = "", email = "", username = "", password = "",
            phases1 = "" , phases2 = "", Del = "",
            Addby = "",
            Delby = "",
            br_index = "",
            img_index = "",
            job_index = "",
            show_case= "";
    String idd = "",lupdate = "";

    /**
     * No fields are set here, so a new instance keeps every field's empty-string default.
     */
    public user_sql() {
    }

}
