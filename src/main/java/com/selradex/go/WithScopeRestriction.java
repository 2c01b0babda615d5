package com.selradex.go;

/**
 * Marks search parameters whose scope narrows the searches of GoGotoUtil, which otherwise search
 * wherever the methods involved can be seen.
 */
public interface WithScopeRestriction {
}
