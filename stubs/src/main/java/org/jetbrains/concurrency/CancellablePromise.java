// Host stand-in (stubs/): a promise that can be cancelled (signature-only piece of the ci branch).
package org.jetbrains.concurrency;

public interface CancellablePromise<T> extends Promise<T> {
}
