// Stand-in for DataFixerUpper's Type (com.mojang.datafixers.types): a data fixer type.
package com.mojang.datafixers.types;

// Only passed as null to BlockEntityType.Builder.build.
public abstract class Type<A> {
}
