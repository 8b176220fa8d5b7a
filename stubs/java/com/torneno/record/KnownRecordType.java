// Stand-in for the platform: the system record types every installation has.
package com.torneno.record;

import com.torneno.record.sources.icons.SourceIcon;

import java.util.Locale;

public enum KnownRecordType {
  USERS_RECORD_TYPE("SYSTEM_RECORD_TYPE_USER", "SYSTEM_SYSRULES_recordTypeUserSource", "Users", "/img/records/sources/users.svg"),
  DOCUMENTS_RECORD_TYPE("SYSTEM_RECORD_TYPE_DOCUMENT", "SYSTEM_SYSRULES_recordTypeDocumentSource", "Documents",
      "/img/records/sources/documents.svg");

  private static final String SYSTEM_SOURCE_CAPTION = "System record type";

  private final String uuid;
  private final String sourceExprUuid;
  private final Icon icon;

  KnownRecordType(String uuid, String sourceExprUuid, String displayName, String iconUri) {
    this.uuid = uuid;
    this.sourceExprUuid = sourceExprUuid;
    this.icon = new Icon(iconUri, SYSTEM_SOURCE_CAPTION, displayName);
  }

  public String getUuid() {
    return uuid;
  }

  public String getSourceExprUuid() {
    return sourceExprUuid;
  }

  public Icon getIcon() {
    return icon;
  }

  public static final class Icon extends SourceIcon {
    private final String displayName;

    Icon(String uri, String caption, String displayName) {
      super(uri, caption);
      this.displayName = displayName;
    }

    public String getDisplayName(Locale locale) {
      return displayName;
    }
  }
}
