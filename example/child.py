import os

print(f"child: hello from process {os.getpid()}")
