// Stand-in for the platform: the group resolver passed along to record-level security dependency lookups, which call nothing on it.
package com.torneno.record.recordlevelsecurity.service;

public class RecordLevelSecurityGroupResolver {
}
