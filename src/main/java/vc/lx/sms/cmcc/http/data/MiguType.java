package vc.lx.sms.cmcc.http.data;

/**
 * What the engine answers with, parsed.
 */
public interface MiguType {
}
