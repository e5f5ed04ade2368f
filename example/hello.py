import time

print("hello from the stdio session")
time.sleep(1)
print("goodbye from the stdio session")
