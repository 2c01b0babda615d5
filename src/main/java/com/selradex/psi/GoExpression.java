package com.selradex.psi;

public interface GoExpression extends GoTypeOwner, GoQualifier {
}
